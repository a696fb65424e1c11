/*
 * Loads the shares listed by "share/shared_to" into the session's shared-to list, parsing a
 * List<ShareObject> through a TypeToken so the element type survives erasure.
 */
package com.norraria.lib.web.flow.sharing;

import com.google.gson.reflect.TypeToken;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import java.util.List;

public class SharedToListRequest extends BaseHttpRequest {
    public SharedToListRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w) {
        super(s, l, f, w, "share/shared_to");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        session.setSharedToList(GSON.fromJson(response, new TypeToken<List<ShareObject>>(){}.getType()));
    }
}
