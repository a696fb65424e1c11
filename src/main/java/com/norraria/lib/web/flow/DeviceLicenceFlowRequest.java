/*
 * Request built with "device/licence" for one device; on success it stores the long "expiry" on
 * that device object, not on the session.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class DeviceLicenceFlowRequest extends BaseHttpRequest {
    private DeviceObject device;

    public DeviceLicenceFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, DeviceObject device) {
        super(s, l, f, w, "device/licence");
        this.device = device;
        // The payload carries the device's computer ID as device_id. It is set on the wrapper
        // after the base constructor has already received that wrapper.
        DeviceInfoRequestPayload p = new DeviceInfoRequestPayload();
        p.setDevice_id(device.getComputerID());
        w.setPayload(p);
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        device.setLicenceExpiry(object(response).get("expiry").getAsLong());
    }
}
