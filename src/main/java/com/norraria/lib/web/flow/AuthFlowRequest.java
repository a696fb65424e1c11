/*
 * Request built with "auth/login"; it keeps the username given at construction and, on success,
 * saves it to preferences and then asks the parent client for the account licences.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class AuthFlowRequest extends BaseHttpRequest {
    private String username;

    public AuthFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, String username) {
        super(s, l, f, w, "auth/login");
        this.username = username;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        session.setUsername(username);
        parent.getAccountLicences();
    }
}
