/*
 * Request built with "device/usage" for one device; on success it reads the long "used" and stores
 * it on that DeviceObject, leaving the account-wide figures in WebSession untouched.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class DeviceUsageFlowRequest extends BaseHttpRequest {
    private DeviceObject device;

    public DeviceUsageFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, DeviceObject device) {
        super(s, l, f, w, "device/usage");
        this.device = device;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        device.setUsed(object(response).get("used").getAsLong());
    }
}
