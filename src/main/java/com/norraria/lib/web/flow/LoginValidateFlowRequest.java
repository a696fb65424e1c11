/*
 * Request built with "auth/validate"; on success it saves the "partner_id" from the response and
 * then logs in through the parent client with the credentials kept from construction.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class LoginValidateFlowRequest extends BaseHttpRequest {
    private String u, p;

    public LoginValidateFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, String u, String p) {
        super(s, l, f, w, "auth/validate");
        this.u = u;
        this.p = p;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        // Converting through GSON instead of getAsString turns a JSON null or an absent field into
        // a Java null rather than throwing.
        session.setPartnerID(GSON.fromJson(object(response).get("partner_id"), String.class));
        parent.loginWithCreds(u, p);
    }
}
