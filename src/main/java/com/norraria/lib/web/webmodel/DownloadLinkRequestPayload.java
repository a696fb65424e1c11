/*
 * Request body with a resource ID; streaming stays false unless setStreaming changes it.
 */
package com.norraria.lib.web.webmodel;

public class DownloadLinkRequestPayload {
    private String resource_id;
    private boolean streaming;

    public DownloadLinkRequestPayload(String resource_id) { this.resource_id = resource_id; }

    public void setStreaming(boolean streaming) { this.streaming = streaming; }
}
