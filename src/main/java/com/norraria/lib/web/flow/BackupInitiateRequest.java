/*
 * Request built with "backup/initiate"; it reads the string "backup_id" from the success response
 * and stores it on the session, where BackupCompleteRequest later resets it to null.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class BackupInitiateRequest extends BaseHttpRequest {
    public BackupInitiateRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w) {
        super(s, l, f, w, "backup/initiate");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        session.setBackupID(object(response).get("backup_id").getAsString());
    }
}
