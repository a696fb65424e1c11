/*
 * Request body listing files to create in a dataset; each File holds a ref, name, parent_id, size,
 * checksum and sig_hash.
 */
package com.norraria.lib.web.webmodel;

import java.util.List;

public class CreateFileRequestPayload {
    private String dataset;
    private List<File> files;

    public CreateFileRequestPayload(String dataset, List<File> files) {
        this.dataset = dataset;
        this.files = files;
    }

    public List<File> getFiles() { return files; }

    /**
     * File is a non-static inner class, so each one is created from a CreateFileRequestPayload
     * instance; getFiles returns the same list that was passed in.
     */
    public class File {
        private String ref;
        private String name;
        private String parent_id;
        private long size;
        private String checksum;
        private String sig_hash;

        public File(String ref, String name, String parent_id, long size, String checksum, String sig_hash) {
            this.ref = ref;
            this.name = name;
            this.parent_id = parent_id;
            this.size = size;
            this.checksum = checksum;
            this.sig_hash = sig_hash;
        }
    }
}
