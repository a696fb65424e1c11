/*
 * Marks a backup as finished, naming its backup_id and the count of new files.
 */
package com.norraria.lib.web.webmodel;

public class BackupCompletePayload {
    private String backup_id;
    private int new_files;

    public BackupCompletePayload(String backup_id, int new_files) {
        this.backup_id = backup_id;
        this.new_files = new_files;
    }
}
