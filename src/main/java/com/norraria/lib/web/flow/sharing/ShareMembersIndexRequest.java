/*
 * Loads the member list from "share/members" and stores it on the session; the TypeToken carries
 * List<String> through to Gson, so the elements parse as strings.
 */
package com.norraria.lib.web.flow.sharing;

import com.google.gson.reflect.TypeToken;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import java.util.List;

public class ShareMembersIndexRequest extends BaseHttpRequest {
    public ShareMembersIndexRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w) {
        super(s, l, f, w, "share/members");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        session.setShareMembers(GSON.fromJson(response, new TypeToken<List<String>>(){}.getType()));
    }
}
