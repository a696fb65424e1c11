/*
 * Request built with "resource/list_paged"; it parses the response into a list of resources and
 * delivers it, with the root it was built for, through a callback set after construction.
 */
package com.norraria.lib.web.flow;

import com.google.gson.reflect.TypeToken;
import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import java.util.List;

public class PagedResourceListFlowRequest extends BaseHttpRequest {
    public interface PagedFolderListCallback {
        void gotFolderList(List<ResourceObject> files, ResourceObject root);
    }

    private ResourceObject root;
    /**
     * setCallback must be called before the request finishes, since both outcomes call this
     * without a null check.
     */
    private PagedFolderListCallback callback;

    public PagedResourceListFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, ResourceObject root) {
        super(s, l, f, w, "resource/list_paged");
        this.root = root;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        // Unlike ResourceListFlowRequest, the list is not attached to the root here; the callback
        // receives it as parsed.
        callback.gotFolderList(GSON.fromJson(response, new TypeToken<List<ResourceObject>>(){}.getType()), root);
    }

    @Override
    protected void requestFailed(WebServiceClientListener listener, String response) {
        super.requestFailed(listener, response);
        // Failure is signalled by null for both the list and the root, so callers can tell it
        // apart by a null list.
        callback.gotFolderList(null, null);
    }

    public void setCallback(PagedFolderListCallback callback) {
        this.callback = callback;
    }
}
