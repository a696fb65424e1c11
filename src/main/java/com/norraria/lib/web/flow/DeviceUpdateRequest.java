/*
 * Request that sends either a rename or a full update, chosen by nameOnly. On success it only logs
 * the push ID given at construction, and the session is not changed.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import com.norraria.util.ALog;

public class DeviceUpdateRequest extends BaseHttpRequest {
    private String pushID;

    public DeviceUpdateRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, String pushID, boolean nameOnly) {
        super(s, l, f, w, nameOnly ? "device/rename" : "device/update");
        this.pushID = pushID;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        ALog.out(pushID);
    }
}
