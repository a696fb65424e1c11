/*
 * Request body naming a folder_id and an include_detail flag; PagedResourceListRequestPayload
 * extends it.
 */
package com.norraria.lib.web.webmodel;

public class ResourceListRequestPayload {
    private String folder_id;
    private boolean include_detail;

    public void setFolder_id(String folder_id) { this.folder_id = folder_id; }
    public void setInclude_detail(boolean include_detail) { this.include_detail = include_detail; }
}
