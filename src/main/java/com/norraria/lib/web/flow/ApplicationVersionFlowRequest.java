/*
 * Request built with "application/version"; it compares the server's "version" string with the
 * installed versionName.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class ApplicationVersionFlowRequest extends BaseHttpRequest {
    public ApplicationVersionFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w) {
        super(s, l, f, w, "application/version");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        String version = object(response).get("version").getAsString();
        // This is plain inequality, not ordering: "2.0" installed against "2.1" from the server,
        // or the reverse, both post the sticky update event.
        if (!version.equals(session.getVersion())) {
            session.requestUpdateDialog(version);
        }
    }
}
