/*
 * Request built with "account/licences"; on success it reads the "expiry" field as a long and
 * stores it as the session's licence expiry, which is compared against current epoch milliseconds.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class AccountLicenceFlowRequest extends BaseHttpRequest {
    public AccountLicenceFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w) {
        super(s, l, f, w, "account/licences");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        session.setLicenceExpiry(object(response).get("expiry").getAsLong());
    }
}
