/*
 * Delete request body holding the resource ID and folder flag from the constructor; dataset stays
 * null unless setDataset is called.
 */
package com.norraria.lib.web.webmodel;

public class DeleteFileRequestPayload {
    private String resource_id;
    private boolean is_folder;
    private String dataset;

    public DeleteFileRequestPayload(String resource_id, boolean is_folder) {
        this.resource_id = resource_id;
        this.is_folder = is_folder;
    }

    public void setDataset(String dataset) { this.dataset = dataset; }
}
