/*
 * Request body with one include_roots flag, which is false unless set.
 */
package com.norraria.lib.web.webmodel;

public class DevicesRequestPayload {
    private boolean include_roots;

    public void setInclude_roots(boolean include_roots) { this.include_roots = include_roots; }
}
