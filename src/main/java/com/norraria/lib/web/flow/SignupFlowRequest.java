/*
 * Sends a request to the "auth/signup" method and, when it succeeds, passes the two strings u and
 * p kept from the constructor to parent.loginWithCreds, so a signup leads straight into a login.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class SignupFlowRequest extends BaseHttpRequest {
    private String u, p;

    public SignupFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, String u, String p, String name) {
        super(s, l, f, w, "auth/signup");
        this.u = u;
        this.p = p;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        parent.loginWithCreds(u, p);
    }
}
