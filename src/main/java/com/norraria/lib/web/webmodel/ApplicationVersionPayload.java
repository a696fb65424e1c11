/*
 * Request body holding an application string and a partner_id, both filled in through setters.
 */
package com.norraria.lib.web.webmodel;

public class ApplicationVersionPayload {
    private String application;
    private String partner_id;

    public void setApplication(String application) { this.application = application; }
    public void setPartner_id(String partner_id) { this.partner_id = partner_id; }
}
