/*
 * Request built with "account/usage"; on success it reads the long fields "used" and "quota" from
 * one JSON object and stores both together through setUsage.
 */
package com.norraria.lib.web.flow;

import com.google.gson.JsonObject;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class AccountUsageFlowRequest extends BaseHttpRequest {
    public AccountUsageFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w) {
        super(s, l, f, w, "account/usage");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        JsonObject o = object(response);
        session.setUsage(o.get("used").getAsLong(), o.get("quota").getAsLong());
    }
}
