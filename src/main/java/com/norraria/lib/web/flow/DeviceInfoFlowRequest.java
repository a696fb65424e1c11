/*
 * Request that fetches either a device's recent events or its info, depending on the events flag.
 * It copies the chosen fields from the parsed DeviceObject onto the DeviceObject passed in, so
 * existing references to that device see the change.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class DeviceInfoFlowRequest extends BaseHttpRequest {
    private DeviceObject device;
    private boolean events;

    public DeviceInfoFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, DeviceObject device, boolean events) {
        // The same flag picks the string given to the base request here and, later, which fields
        // are copied.
        super(s, l, f, w, events ? "device/events" : "device/info");
        this.device = device;
        this.events = events;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        DeviceObject d = GSON.fromJson(response, DeviceObject.class);
        if (events) {
            device.setRecentEvents(d.getRecentEvents());
        } else {
            device.setDeviceName(d.getDeviceName());
            device.setAppVersion(d.getAppVersion());
            device.setLastSeen(d.getLastSeen());
        }
    }
}
