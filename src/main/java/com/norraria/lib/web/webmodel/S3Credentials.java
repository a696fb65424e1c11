/*
 * Holds an upload_bucket value that can only be read through its getter.
 */
package com.norraria.lib.web.webmodel;

public class S3Credentials {
    private String upload_bucket;

    public String getUpload_bucket() { return upload_bucket; }
}
