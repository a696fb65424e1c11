/*
 * Represents a remote file or folder and adds dataset, state, modification time, size and
 * thumbnail to the base identity. The parent, children and last-updated time are transient, so
 * they live only in memory and are rebuilt through addChild and setParent; an object passed
 * through an intent arrives without them. fileType classifies by name extension.
 */
package com.norraria.lib.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ResourceObject extends BaseResourceObject implements ViewableFile {
    private static final long serialVersionUID = 1L;

    private String dataset;
    private String state;
    private long modified;
    private long size;
    private String thumb_url;
    private int thumb_size;
    private transient ResourceObject parent;
    private transient List<ResourceObject> children;
    private transient long lastUpdated;

    public boolean isWithinSync() {
        return "sync".equals(dataset);
    }

    /**
     * Walks parents up to the root, which itself has no path; root > Music > a.mp3 yields
     * /Music/a.mp3.
     */
    public static String getDerivedPath(ResourceObject resource) {
        if (resource.parent == null) {
            return null;
        }
        String parentPath = getDerivedPath(resource.parent);
        return (parentPath == null ? "" : parentPath) + "/" + resource.name;
    }

    @Override
    public ViewableFileType fileType() {
        // A fixed locale keeps "JPG" matching jpg everywhere. With no dot, lastIndexOf gives -1
        // and ext is the whole name, which is why the dot check follows.
        String n = name == null ? "" : name.toLowerCase(Locale.US);
        String ext = n.substring(n.lastIndexOf('.') + 1);
        if (resource_type != ResourceType.ResourceTypeFolder && n.contains(".")) {
            if (Arrays.asList("jpg", "jpeg", "png", "gif", "bmp").contains(ext)) return ViewableFileType.ViewFileTypePhoto;
            if (Arrays.asList("mp3", "m4a", "wav", "ogg", "aac", "flac").contains(ext)) return ViewableFileType.ViewFileTypeAudio;
        }
        return ViewableFileType.ViewFileTypeOther;
    }

    public String getState() {
        return state;
    }

    public Date getModified() {
        // Zero or a negative value means unknown and yields null.
        return modified > 0 ? new Date(modified) : null;
    }

    public long getSize() {
        return size;
    }

    public String getThumbURL() {
        return thumb_url;
    }

    @Override
    public void setThumbURL(String thumbURL, int thumbSize) {
        thumb_url = thumbURL;
        thumb_size = thumbSize;
    }

    public void duplicateStateFrom(ResourceObject other) {
        setThumbURL(other.thumb_url, other.thumb_size);
        // Shares the other object's child list rather than copying it.
        children = other.children;
        lastUpdated = other.lastUpdated;
    }

    public ResourceObject getParent() {
        return parent;
    }

    public void setParent(ResourceObject parent) {
        this.parent = parent;
    }

    public List<ResourceObject> getChildrenNoSort() {
        if (children == null) {
            children = new ArrayList<ResourceObject>();
        }
        return children;
    }

    public void addChild(ResourceObject child) {
        child.setParent(this);
        getChildrenNoSort().add(child);
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public String toString() {
        return readableName();
    }
}
