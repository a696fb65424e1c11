/*
 * Subclass of UploadCompleteFlowRequest that adds no behaviour of its own and only supplies
 * "upload/google_complete" to its constructor.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.service.Upload;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class GoogleUploadCompleteFlowRequest extends UploadCompleteFlowRequest {
    public GoogleUploadCompleteFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, Upload upload) {
        super(s, l, f, w, upload, "upload/google_complete");
    }
}
