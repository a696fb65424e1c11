/*
 * Username, session key and version, fixed at construction; RequestWrapper carries this object in
 * its auth field.
 */
package com.norraria.lib.web.webmodel;

public class AuthPayload {
    private String username;
    private String session_key;
    private int version;

    public AuthPayload(String username, String session_key, int version) {
        this.username = username;
        this.session_key = session_key;
        this.version = version;
    }
}
