/*
 * Request body describing a device by unique_id, name and type; each field stays null until its
 * setter runs.
 */
package com.norraria.lib.web.webmodel;

public class DeviceUpdatePayload {
    private String unique_id;
    private String device_name;
    private String device_type;

    public void setUnique_id(String unique_id) { this.unique_id = unique_id; }
    public void setDevice_name(String device_name) { this.device_name = device_name; }
    public void setDevice_type(String device_type) { this.device_type = device_type; }
}
