/*
 * Holds one share key, set only by the constructor, with no accessors.
 */
package com.norraria.lib.web.webmodel.responses.flow;

public class ShareRemovePayload {
    private String share_key;

    public ShareRemovePayload(String share_key) { this.share_key = share_key; }
}
