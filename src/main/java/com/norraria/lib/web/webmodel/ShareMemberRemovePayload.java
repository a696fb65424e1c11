/*
 * Request body naming a share_key and a member email, both fixed at construction.
 */
package com.norraria.lib.web.webmodel;

public class ShareMemberRemovePayload {
    private String share_key;
    private String email;

    public ShareMemberRemovePayload(String share_key, String email) {
        this.share_key = share_key;
        this.email = email;
    }
}
