/*
 * Request built with "backup/history"; on success it parses the body as a JSON array of
 * BackupHistoryEntry and stores the list on the session.
 */
package com.norraria.lib.web.flow;

import com.google.gson.reflect.TypeToken;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import java.util.List;

public class BackupHistoryRequest extends BaseHttpRequest {
    public BackupHistoryRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w) {
        super(s, l, f, w, "backup/history");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        // The anonymous TypeToken subclass keeps the List element type at runtime, which erasure
        // would otherwise lose.
        session.setBackupHistory(GSON.fromJson(response, new TypeToken<List<BackupHistoryEntry>>(){}.getType()));
    }
}
