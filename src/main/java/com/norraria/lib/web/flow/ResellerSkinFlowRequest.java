/*
 * Request built with "reseller/skin"; it reads a brand colour string and a Base64-encoded icon
 * from the response and saves both through SkinManager.
 */
package com.norraria.lib.web.flow;

import android.graphics.Color;
import android.util.Base64;
import com.google.gson.JsonObject;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class ResellerSkinFlowRequest extends BaseHttpRequest {
    public ResellerSkinFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w) {
        super(s, l, f, w, "reseller/skin");
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        JsonObject o = object(response);
        // Both arguments are evaluated before saveSkin. If Color.parseColor rejects the colour
        // string or Base64.decode rejects the icon, each throws IllegalArgumentException and
        // nothing is saved.
        SkinManager.saveSkin(WebSession.getSessionContext(), Color.parseColor(o.get("brand_color").getAsString()),
                Base64.decode(o.get("brand_icon").getAsString(), Base64.DEFAULT));
    }
}
