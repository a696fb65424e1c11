/*
 * Request built with "backup/complete"; on success it sets the session's backup ID back to null,
 * clearing the value BackupInitiateRequest stored.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class BackupCompleteRequest extends BaseHttpRequest {
    public BackupCompleteRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w) {
        super(s, l, f, w, "backup/complete");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        session.setBackupID(null);
    }
}
