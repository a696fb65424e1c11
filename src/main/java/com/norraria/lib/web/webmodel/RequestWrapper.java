/*
 * Envelope pairing an AuthPayload with an untyped payload; callers such as ShareUpdateRequest cast
 * getPayload back to the class they expect.
 */
package com.norraria.lib.web.webmodel;

public class RequestWrapper {
    private AuthPayload auth;
    private Object payload;

    public AuthPayload getAuth() { return auth; }
    public void setAuth(AuthPayload auth) { this.auth = auth; }
    public Object getPayload() { return payload; }
    public void setPayload(Object payload) { this.payload = payload; }
}
