/*
 * Request body for creating folders in a dataset, grouped into paths, where each Path pairs a path
 * string with a list of Folder names.
 */
package com.norraria.lib.web.webmodel;

import java.util.List;

public class CreateFolderRequestPayload {
    private String dataset;
    private List<Path> paths;

    public void setDataset(String dataset) { this.dataset = dataset; }
    public void setPaths(List<Path> paths) { this.paths = paths; }

    /**
     * Path and Folder are non-static inner classes, so each is built from an enclosing instance.
     */
    public class Path {
        private String path;
        private List<Folder> folders;

        public void setPath(String path) { this.path = path; }
        public void setFolders(List<Folder> folders) { this.folders = folders; }
    }

    public class Folder {
        private String folder_name;

        public void setFolder_name(String folder_name) { this.folder_name = folder_name; }
    }
}
