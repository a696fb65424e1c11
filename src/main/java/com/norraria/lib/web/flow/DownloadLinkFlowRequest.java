/*
 * Request built with "file/download_link"; it obtains a link for a resource and either announces
 * that link or has the parent client download from it.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.lib.web.webmodel.*;
import de.greenrobot.event.EventBus;

public class DownloadLinkFlowRequest extends BaseHttpRequest {
    private ResourceObject resource;
    private boolean linkOnly;

    public DownloadLinkFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RequestWrapper w, ResourceObject resource, boolean linkOnly) {
        super(s, l, f, w, "file/download_link");
        this.resource = resource;
        this.linkOnly = linkOnly;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        String link = object(response).get("link").getAsString();
        // With linkOnly set, the link goes out on the EventBus as a BusIntent with RESOURCE_ID and
        // LINK extras and no download starts. Otherwise parent.downloadFileAtLink is called with
        // thumbnail false.
        if (linkOnly) {
            EventBus.getDefault().post(new BusIntent("norraria.android.web.DOWNLOAD_LINK")
                    .putExtra("RESOURCE_ID", resource.getResourceID()).putExtra("LINK", link));
        } else {
            parent.downloadFileAtLink(resource, link, false);
        }
    }

    @Override
    protected void requestFailed(WebServiceClientListener listener, String response) {
        super.requestFailed(listener, response);
        // Failing to get a link is reported like a failed transfer: failedToDownloadFile with
        // cancelled false, skipped when the listener is null.
        if (listener != null) listener.failedToDownloadFile(resource, false);
    }
}
