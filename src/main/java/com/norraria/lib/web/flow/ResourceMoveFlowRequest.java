/*
 * Request built with "resource/move"; after the server accepts the move, it applies the same move
 * to the local tree by taking each listed resource out of its current parent's children and adding
 * it to the destination.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import java.util.List;

public class ResourceMoveFlowRequest extends BaseHttpRequest {
    private List<ResourceObject> list;
    private ResourceObject dest;

    public ResourceMoveFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, List<ResourceObject> list, ResourceObject dest) {
        super(s, l, f, w, "resource/move");
        this.list = list;
        this.dest = dest;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        for (ResourceObject r : list) {
            if (r.getParent() != null) {
                r.getParent().getChildrenNoSort().remove(r);
            }
            // Each resource is added under dest even if it had no parent before, in the order of
            // the list.
            dest.addChild(r);
        }
    }
}
