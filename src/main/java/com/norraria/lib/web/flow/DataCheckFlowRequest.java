/*
 * Request built with "upload/check"; it chooses the next upload step from the boolean "exists"
 * field and passes the upload to the inherited upload listener.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.service.Upload;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class DataCheckFlowRequest extends BaseHttpRequest {
    private Upload upload;

    public DataCheckFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, Upload upload) {
        super(s, l, f, w, "upload/check");
        this.upload = upload;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        // True goes to uploadCreateFileForUpload and false to uploadDataToResumableUpload; a
        // missing "exists" field throws here.
        if (object(response).get("exists").getAsBoolean()) {
            uploadListener.uploadCreateFileForUpload(upload);
        } else {
            uploadListener.uploadDataToResumableUpload(upload);
        }
    }

    @Override
    protected void requestFailed(WebServiceClientListener listener, String response) {
        super.requestFailed(listener, response);
        // Status 507 becomes the outOfSpace flag, so any other failure status reports false.
        // Nothing is reported when the client listener is null.
        if (listener != null) listener.uploadFailed(upload, statusCode == 507);
    }
}
