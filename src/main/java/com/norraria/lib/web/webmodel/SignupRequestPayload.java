/*
 * Signup body with username, verifier, partner_id, password, name and locale, all passed to the
 * constructor in that order and exposed by no getter.
 */
package com.norraria.lib.web.webmodel;

public class SignupRequestPayload {
    private String username;
    private String verifier;
    private String partner_id;
    private String password;
    private String name;
    private String locale;

    public SignupRequestPayload(String username, String verifier, String partner_id, String password, String name, String locale) {
        this.username = username;
        this.verifier = verifier;
        this.partner_id = partner_id;
        this.password = password;
        this.name = name;
        this.locale = locale;
    }
}
