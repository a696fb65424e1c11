/*
 * Requests a thumbnail link for one resource from "file/thumbnail_link"; the download flag decides
 * whether the link is downloaded through the parent or stored on the resource together with its
 * size.
 */
package com.norraria.lib.web.flow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;

public class ThumbnailLinkFlowRequest extends BaseHttpRequest {
    private RemoteResource resource;
    private boolean download;

    public ThumbnailLinkFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, RemoteResource resource, boolean download) {
        super(s, l, f, w, "file/thumbnail_link");
        this.resource = resource;
        this.download = download;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        // The response is a JSON array and only its first element is read, so it must hold at
        // least one entry.
        JsonObject o = GSON.fromJson(response, JsonArray.class).get(0).getAsJsonObject();
        String url = o.get("thumb_url").getAsString();
        if (download) {
            parent.downloadFileAtLink(resource, url, false);
        } else {
            resource.setThumbURL(url, o.get("thumb_size").getAsInt());
        }
    }
}
