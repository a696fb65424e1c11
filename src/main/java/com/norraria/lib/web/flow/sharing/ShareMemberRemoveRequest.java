/*
 * Calls "share/remove_member" and, on success, asks for the share list again through
 * parent.getShares rather than editing it locally.
 */
package com.norraria.lib.web.flow.sharing;

import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class ShareMemberRemoveRequest extends BaseHttpRequest {
    public ShareMemberRemoveRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, String email) {
        super(s, l, f, w, "share/remove_member");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        parent.getShares();
    }
}
