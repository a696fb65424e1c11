/*
 * Request built with "device/poll"; it parses the response as a list of BusEvent and reposts each
 * one on the default EventBus.
 */
package com.norraria.lib.web.flow;

import com.google.gson.reflect.TypeToken;
import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import de.greenrobot.event.EventBus;
import java.util.List;

public class DevicePollFlowRequest extends BaseHttpRequest {
    public DevicePollFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w) {
        super(s, l, f, w, "device/poll");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        List<BusEvent> events = GSON.fromJson(response, new TypeToken<List<BusEvent>>(){}.getType());
        for (BusEvent event : events) {
            // Sticky posting keeps each event for subscribers that register later, until
            // WebSession.showDialog removes it. An empty array posts nothing.
            EventBus.getDefault().postSticky(event);
        }
    }
}
