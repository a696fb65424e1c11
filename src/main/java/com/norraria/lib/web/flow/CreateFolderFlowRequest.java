/*
 * Request built with "resource/create_folder"; it keeps the parent ID it was given and, on
 * success, only logs that ID with the raw response, changing no local tree.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import com.norraria.util.ALog;

public class CreateFolderFlowRequest extends BaseHttpRequest {
    private String parentId;

    public CreateFolderFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, String parentId) {
        super(s, l, f, w, "resource/create_folder");
        this.parentId = parentId;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        ALog.out(parentId + " " + response);
    }
}
