/*
 * Request built with "resource/list"; it refreshes one folder's children in place from the
 * server's list and reports success or failure through a callback set after construction.
 */
package com.norraria.lib.web.flow;

import com.google.gson.reflect.TypeToken;
import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import java.util.List;

public class ResourceListFlowRequest extends BaseHttpRequest {
    public interface FolderListCallback {
        void gotFolderList(boolean success);
    }

    private ResourceObject folder;
    /**
     * setCallback must be called before the request finishes, since both outcomes call this
     * without a null check.
     */
    private FolderListCallback callback;

    public ResourceListFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, ResourceObject folder) {
        super(s, l, f, w, "resource/list");
        this.folder = folder;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        List<ResourceObject> list = GSON.fromJson(response, new TypeToken<List<ResourceObject>>(){}.getType());
        // Clearing first makes the refresh a full replacement, so children no longer on the server
        // disappear and none are listed twice.
        folder.getChildrenNoSort().clear();
        for (ResourceObject r : list) {
            // Only entries whose state is "active", in any letter case, are kept. A null state
            // fails the test instead of throwing because the literal is the receiver.
            if ("active".equalsIgnoreCase(r.getState())) {
                folder.addChild(r);
            }
        }
        // The timestamp is set only after a successful refresh; a failure leaves both it and the
        // existing children untouched.
        folder.setLastUpdated(System.currentTimeMillis());
        callback.gotFolderList(true);
    }

    @Override
    protected void requestFailed(WebServiceClientListener listener, String response) {
        super.requestFailed(listener, response);
        callback.gotFolderList(false);
    }

    public void setCallback(FolderListCallback callback) {
        this.callback = callback;
    }
}
