/*
 * Fetches thumbnail links for a list of resources in one "file/thumbnail_link" call and stores
 * each returned URL and size on the matching resource.
 */
package com.norraria.lib.web.flow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import java.util.List;

public class ThumbnailLinkMultiRequest extends BaseHttpRequest {
    private List<? extends RemoteResource> resources;

    public ThumbnailLinkMultiRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, List<? extends RemoteResource> resources) {
        super(s, l, f, w, "file/thumbnail_link");
        this.resources = resources;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        // Entries are matched to resources by resource_id with a nested scan; a resource with no
        // entry is left unchanged, and every resource sharing an ID gets the same URL.
        for (JsonElement e : GSON.fromJson(response, JsonArray.class)) {
            JsonObject o = e.getAsJsonObject();
            for (RemoteResource r : resources) {
                if (r.getResourceID().equals(o.get("resource_id").getAsString())) {
                    r.setThumbURL(o.get("thumb_url").getAsString(), o.get("thumb_size").getAsInt());
                }
            }
        }
    }
}
