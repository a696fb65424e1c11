/*
 * One backup record; only backup_id and new_files have getters, while started and completed do
 * not.
 */
package com.norraria.lib.web.webmodel;

public class BackupHistoryEntry {
    private String backup_id;
    private long started;
    private long completed;
    private int new_files;

    public String getBackup_id() { return backup_id; }
    public int getNew_files() { return new_files; }
}
