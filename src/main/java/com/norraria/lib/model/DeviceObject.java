/*
 * Serializable description of a device: its ID, name, type, app version, last-seen time, storage
 * used, licence expiry, recent events, a root folder and a resource list. computer_id and root
 * have getters but no setters, and device_type has neither accessor here.
 */
package com.norraria.lib.model;

import java.io.Serializable;
import java.util.List;

public class DeviceObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String computer_id;
    private String device_name;
    private String device_type;
    private String app_version;
    private long last_seen;
    private ResourceObject root;
    private long used;
    private long licence_expiry;
    private List<String> recent_events;
    /**
     * The list setters store the caller's list itself, so later changes to that list show through
     * these getters.
     */
    private List<ResourceObject> resources;

    public String getComputerID() { return computer_id; }
    public String getDeviceName() { return device_name; }
    public void setDeviceName(String deviceName) { device_name = deviceName; }
    public String getAppVersion() { return app_version; }
    public void setAppVersion(String appVersion) { app_version = appVersion; }
    public long getLastSeen() { return last_seen; }
    public void setLastSeen(long lastSeen) { last_seen = lastSeen; }
    public ResourceObject getRoot() { return root; }
    public long getUsed() { return used; }
    public void setUsed(long used) { this.used = used; }
    public long getLicenceExpiry() { return licence_expiry; }
    public void setLicenceExpiry(long licenceExpiry) { licence_expiry = licenceExpiry; }
    public List<String> getRecentEvents() { return recent_events; }
    public void setRecentEvents(List<String> recentEvents) { recent_events = recentEvents; }
    public List<ResourceObject> getResources() { return resources; }
    public void setResources(List<ResourceObject> resources) { this.resources = resources; }
}
