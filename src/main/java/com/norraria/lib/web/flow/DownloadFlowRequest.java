/*
 * Downloads a resource from a given link by overriding perform with a direct HttpURLConnection.
 * The body goes to FileProxy's cache root for thumbnails or to its downloads folder otherwise.
 * Progress goes to the request listener after each chunk, and a failure tells the client listener
 * the download failed with cancelled false.
 */
package com.norraria.lib.web.flow;

import com.norraria.lib.model.*;
import com.norraria.lib.web.*;
import com.norraria.util.ALog;
import java.io.*;
import java.net.*;

public class DownloadFlowRequest extends BaseHttpRequest {
    private RemoteResource resource;
    private String link;
    private boolean thumbnail;

    public DownloadFlowRequest(WebSession s, BaseHttpRequestListener l, boolean f, RemoteResource resource, String link, boolean thumbnail) {
        // No request wrapper is passed; the link alone addresses the download.
        super(s, l, f, null, "GET");
        this.resource = resource;
        this.link = link;
        this.thumbnail = thumbnail;
    }

    @Override
    protected String perform() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        statusCode = c.getResponseCode();
        // Any status other than 200 writes no file, and perform returns null in both cases.
        if (statusCode == 200) {
            // Prefixing the resource ID keeps two resources with the same readable name from
            // overwriting each other.
            File file = new File(thumbnail ? FileProxy.getCacheRoot() : FileProxy.getDownloadsFolder(), resource.getResourceID() + "_" + resource.readableName());
            long size = c.getContentLengthLong(), done = 0;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // The loop ends when read returns 0 or -1. done is advanced only after each chunk
                // has been written and reported.
                for (int n; (n = in.read(buffer)) > 0; done += n) {
                    out.write(buffer, 0, n);
                    // Progress counts the bytes just written. For a 16384-byte body, the first
                    // 8192-byte read reports (0 + 8192) / 16384 = 0.5. When the length is unknown,
                    // getContentLengthLong gives -1 and 0 is reported.
                    requestListener.downloadProgressUpdated(file.getPath(), size > 0 ? (float) (done + n) / size : 0f);
                }
            }
        }
        c.disconnect();
        return null;
    }

    @Override
    protected void requestSucceeded(WebServiceClientListener listener, String response) {
        ALog.out(resource.getResourceID());
    }

    @Override
    protected void requestFailed(WebServiceClientListener listener, String response) {
        super.requestFailed(listener, response);
        if (listener != null) listener.failedToDownloadFile(resource, false);
    }
}
