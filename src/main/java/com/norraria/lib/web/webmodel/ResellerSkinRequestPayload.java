/*
 * Request body with a single partner_id, set through its setter.
 */
package com.norraria.lib.web.webmodel;

public class ResellerSkinRequestPayload {
    private String partner_id;

    public void setPartner_id(String partner_id) { this.partner_id = partner_id; }
}
