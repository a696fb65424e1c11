/*
 * Deletes a share via "share/remove", then drops that ShareObject from the session's cached list,
 * if one exists.
 */
package com.norraria.lib.web.flow.sharing;

import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class ShareRemoveRequest extends BaseHttpRequest {
    private ShareObject share;

    public ShareRemoveRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, ShareObject share) {
        super(s, l, f, w, "share/remove");
        this.share = share;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        if (session.getShares() != null) {
            // remove matches by identity, because ShareObject has no equals override.
            session.getShares().remove(share);
        }
    }
}
