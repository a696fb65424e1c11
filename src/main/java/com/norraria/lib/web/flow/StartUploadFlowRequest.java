/*
 * Asks "upload/start" for upload credentials, stores the parsed GoogleCredentials on the Upload
 * and hands it to uploadListener.uploadDataToResumableUpload; on failure it reports uploadFailed
 * after the base handling.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.service.Upload;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class StartUploadFlowRequest extends BaseHttpRequest {
    private Upload upload;

    public StartUploadFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, Upload upload) {
        super(s, l, f, w, "upload/start");
        this.upload = upload;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        upload.setGoogleCredentials(GSON.fromJson(response, GoogleCredentials.class));
        uploadListener.uploadDataToResumableUpload(upload);
    }

    @Override
    protected void requestFailed(WebServiceClientListener listener, String response) {
        super.requestFailed(listener, response);
        // The flag passed to uploadFailed is true only for HTTP status 507, and a null listener
        // skips the report.
        if (listener != null) listener.uploadFailed(upload, statusCode == 507);
    }
}
