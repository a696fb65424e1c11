/*
 * Request built with "resource/remove"; after the server succeeds it detaches the resource from
 * its parent's child list in the local tree. A resource with no parent is left as it is.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class FileRemoveFlowRequest extends BaseHttpRequest {
    private ResourceObject resource;

    public FileRemoveFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, ResourceObject resource) {
        super(s, l, f, w, "resource/remove");
        this.resource = resource;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        if (resource.getParent() != null) {
            resource.getParent().getChildrenNoSort().remove(resource);
        }
    }
}
