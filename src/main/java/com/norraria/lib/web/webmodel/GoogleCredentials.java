/*
 * Upload target parsed by Gson from the "upload/start" response; fields match the JSON keys by
 * name, and only resumable has a setter.
 */
package com.norraria.lib.web.webmodel;

public class GoogleCredentials {
    private String upload_url;
    private String upload_key;
    private String bucket;
    private boolean resumable;

    public String getUpload_url() { return upload_url; }
    public String getUpload_key() { return upload_key; }
    public String getBucket() { return bucket; }
    public boolean isResumable() { return resumable; }
    public void setResumable(boolean resumable) { this.resumable = resumable; }
}
