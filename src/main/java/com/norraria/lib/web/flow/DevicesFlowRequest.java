/*
 * Request built with "device/list"; on success it parses the body as a JSON array of DeviceObject
 * and sets that new list as the session's device list.
 */
package com.norraria.lib.web.flow;

import com.google.gson.reflect.TypeToken;
import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import java.util.List;

public class DevicesFlowRequest extends BaseHttpRequest {
    public DevicesFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w) {
        super(s, l, f, w, "device/list");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        session.setDevices(GSON.fromJson(response, new TypeToken<List<DeviceObject>>(){}.getType()));
    }
}
