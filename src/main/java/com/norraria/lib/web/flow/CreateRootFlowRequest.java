/*
 * Request built with "resource/roots"; it hands the two root resources to WebSession.setRoots,
 * which answers every caller queued in getSyncFolder.
 */
package com.norraria.lib.web.flow;

import com.google.gson.reflect.TypeToken;
import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import java.util.List;

public class CreateRootFlowRequest extends BaseHttpRequest {
    public CreateRootFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w) {
        super(s, l, f, w, "resource/roots");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        List<ResourceObject> roots = GSON.fromJson(response, new TypeToken<List<ResourceObject>>(){}.getType());
        // Order matters: the first array element becomes the sync folder and the second the device
        // root. A list with fewer than two elements throws IndexOutOfBoundsException.
        session.setRoots(roots.get(0), roots.get(1));
    }

    @Override
    protected void requestFailed(WebServiceClientListener listener, String response) {
        super.requestFailed(listener, response);
        // Passing nulls on failure answers the queued waiters with failedToGetSyncFolder instead
        // of leaving them queued.
        session.setRoots(null, null);
    }
}
