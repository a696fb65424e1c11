/*
 * Request built with "file/create" whose result finishes an upload: success reports the upload
 * completed, failure reports it failed, and both calls are skipped when the client listener is
 * null.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.service.Upload;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class FileCreateFlowRequest extends BaseHttpRequest {
    private Upload upload;

    public FileCreateFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, Upload upload) {
        super(s, l, f, w, "file/create");
        this.upload = upload;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        if (listener != null) listener.uploadCompleted(upload);
    }

    @Override
    protected void requestFailed(WebServiceClientListener listener, String response) {
        super.requestFailed(listener, response);
        // A 507 status is reported as out of space, and every other failure status as a general
        // failure.
        if (listener != null) listener.uploadFailed(upload, statusCode == 507);
    }
}
