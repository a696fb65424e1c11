/*
 * Login request body with username, password, app key and session key from the constructor, plus
 * an optional partner_id and new_device set afterwards.
 */
package com.norraria.lib.web.webmodel;

public class AuthRequestPayload {
    private String username;
    private String password;
    private String app_key;
    private String session_key;
    private String partner_id;
    private DevicePayload new_device;

    public AuthRequestPayload(String username, String password, String app_key, String session_key) {
        this.username = username;
        this.password = password;
        this.app_key = app_key;
        this.session_key = session_key;
    }

    /**
     * Both of these stay null unless their setters run.
     */
    public void setPartner_id(String partner_id) { this.partner_id = partner_id; }
    public void setNewDevice(DevicePayload new_device) { this.new_device = new_device; }

    /**
     * DevicePayload is a non-static inner class, so it can only be built from an
     * AuthRequestPayload instance, as in outer.new DevicePayload(...).
     */
    public class DevicePayload {
        private String device_name;
        private String device_type;
        private String udid;
        private String unique_id;
        private String app_version;

        public DevicePayload(String device_name, String device_type, String udid, String unique_id, String app_version) {
            this.device_name = device_name;
            this.device_type = device_type;
            this.udid = udid;
            this.unique_id = unique_id;
            this.app_version = app_version;
        }
    }
}
