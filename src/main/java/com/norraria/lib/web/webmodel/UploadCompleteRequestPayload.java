/*
 * Completion body listing uploads by data_key, bucket, size and checksum, with an optional
 * dataset; unlike GoogleUploadCompleteRequestPayload it has no upload_key.
 */
package com.norraria.lib.web.webmodel;

import java.util.List;

public class UploadCompleteRequestPayload {
    private String dataset;
    private List<Upload> uploads;

    public UploadCompleteRequestPayload(List<Upload> uploads) { this.uploads = uploads; }

    public void setDataset(String dataset) { this.dataset = dataset; }
    public List<Upload> getUploads() { return uploads; }

    /**
     * Upload is a non-static inner class, so entries need an enclosing payload instance.
     */
    public class Upload {
        private String data_key;
        private String bucket;
        private long size;
        private String checksum;

        public Upload(String data_key, String bucket, long size, String checksum) {
            this.data_key = data_key;
            this.bucket = bucket;
            this.size = size;
            this.checksum = checksum;
        }
    }
}
