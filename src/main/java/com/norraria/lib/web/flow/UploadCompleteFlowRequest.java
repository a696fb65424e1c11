/*
 * Reports an upload as complete, to "upload/complete" by default; on success it calls
 * uploadListener.uploadCreateFileForUpload, and on failure it reports uploadFailed after the base
 * handling.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.service.Upload;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class UploadCompleteFlowRequest extends BaseHttpRequest {
    private Upload upload;

    public UploadCompleteFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, Upload upload) {
        this(s, l, f, w, upload, "upload/complete");
    }

    /**
     * Being protected, this constructor lets a subclass reuse the same success and failure
     * handling with another method path.
     */
    protected UploadCompleteFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, Upload upload, String method) {
        super(s, l, f, w, method);
        this.upload = upload;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        uploadListener.uploadCreateFileForUpload(upload);
    }

    @Override
    protected void requestFailed(WebServiceClientListener listener, String response) {
        super.requestFailed(listener, response);
        if (listener != null) listener.uploadFailed(upload, statusCode == 507);
    }
}
