/*
 * Posts to "share/create" or "share/update" according to the create flag, then reloads the shares
 * via parent.getShares.
 */
package com.norraria.lib.web.flow.sharing;

import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class ShareUpdateRequest extends BaseHttpRequest {
    public ShareUpdateRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, boolean create, boolean keepProtection) {
        super(s, l, f, w, create ? "share/create" : "share/update");
        // keepProtection nulls the payload's is_protected and password; the wrapper's payload must
        // then be a ShareUpdateRequestPayload, or the cast throws.
        if (keepProtection) {
            ShareUpdateRequestPayload p = (ShareUpdateRequestPayload) w.getPayload();
            p.setIs_protected(null);
            p.setPassword(null);
        }
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        parent.getShares();
    }
}
