/*
 * Request body with username, password and app_key, all fixed at construction and exposed by no
 * getter.
 */
package com.norraria.lib.web.webmodel;

public class LoginValidateRequestPayload {
    private String username;
    private String password;
    private String app_key;

    public LoginValidateRequestPayload(String username, String password, String app_key) {
        this.username = username;
        this.password = password;
        this.app_key = app_key;
    }
}
