/*
 * Request built with "resource/data" for one device; on success it parses the body as a JSON array
 * of ResourceObject and passes the list to that DeviceObject's setResources.
 */
package com.norraria.lib.web.flow;

import com.google.gson.reflect.TypeToken;
import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import java.util.List;

public class ResourceDataFlowRequest extends BaseHttpRequest {
    private DeviceObject device;

    public ResourceDataFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, DeviceObject device) {
        super(s, l, f, w, "resource/data");
        this.device = device;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        device.setResources(GSON.fromJson(response, new TypeToken<List<ResourceObject>>(){}.getType()));
    }
}
