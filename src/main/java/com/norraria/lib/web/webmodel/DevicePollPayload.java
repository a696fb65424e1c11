/*
 * Request body with a single app_version, set through its setter.
 */
package com.norraria.lib.web.webmodel;

public class DevicePollPayload {
    private String app_version;

    public void setApp_version(String app_version) { this.app_version = app_version; }
}
