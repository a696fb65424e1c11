/*
 * Completion body for uploads: a dataset and a list of Upload entries, each with data_key,
 * upload_key, bucket, size and checksum.
 */
package com.norraria.lib.web.webmodel;

import java.util.List;

public class GoogleUploadCompleteRequestPayload {
    private String dataset;
    private List<Upload> uploads;

    public GoogleUploadCompleteRequestPayload(List<Upload> uploads) { this.uploads = uploads; }

    public void setDataset(String dataset) { this.dataset = dataset; }
    public List<Upload> getUploads() { return uploads; }

    /**
     * Upload is a non-static inner class, so entries are built from an enclosing payload;
     * getUploads returns the list given to the constructor.
     */
    public class Upload {
        private String data_key;
        private String upload_key;
        private String bucket;
        private long size;
        private String checksum;

        public Upload(String data_key, String upload_key, String bucket, long size, String checksum) {
            this.data_key = data_key;
            this.upload_key = upload_key;
            this.bucket = bucket;
            this.size = size;
            this.checksum = checksum;
        }
    }
}
