/*
 * Request built with "upload/credentials"; on success it parses the response body with GSON into
 * S3Credentials and stores them on the session.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class AWSCredsFlowRequest extends BaseHttpRequest {
    public AWSCredsFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w) {
        super(s, l, f, w, "upload/credentials");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        session.setS3Credentials(GSON.fromJson(response, S3Credentials.class));
    }
}
