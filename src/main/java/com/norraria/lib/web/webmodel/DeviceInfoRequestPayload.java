/*
 * Request body with a single device_id, set through its setter.
 */
package com.norraria.lib.web.webmodel;

public class DeviceInfoRequestPayload {
    private String device_id;

    public void setDevice_id(String device_id) { this.device_id = device_id; }
}
