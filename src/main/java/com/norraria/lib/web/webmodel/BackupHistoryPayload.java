/*
 * Request body carrying a single device_id, set in the constructor.
 */
package com.norraria.lib.web.webmodel;

public class BackupHistoryPayload {
    private String device_id;

    public BackupHistoryPayload(String device_id) { this.device_id = device_id; }
}
