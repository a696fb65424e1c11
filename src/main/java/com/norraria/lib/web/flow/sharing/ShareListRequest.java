/*
 * Fetches shares from "share/list" and replaces the session's share list with the parsed
 * List<ShareObject>; the TypeToken keeps the element type, which List.class alone would lose.
 */
package com.norraria.lib.web.flow.sharing;

import com.google.gson.reflect.TypeToken;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import java.util.List;

public class ShareListRequest extends BaseHttpRequest {
    public ShareListRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w) {
        super(s, l, f, w, "share/list");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        session.setShares(GSON.fromJson(response, new TypeToken<List<ShareObject>>(){}.getType()));
    }
}
