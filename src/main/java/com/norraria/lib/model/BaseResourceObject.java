/*
 * Holds the identity shared by remote files and folders: an ID, a display name and whether the
 * entry is a file or a folder, serializable so it can travel in intents.
 */
package com.norraria.lib.model;

import java.io.Serializable;

public abstract class BaseResourceObject implements RemoteResource, Serializable {
    private static final long serialVersionUID = 1L;

    public enum ResourceType {
        ResourceTypeFile, ResourceTypeFolder
    }

    protected String resource_id;
    protected String name;
    protected ResourceType resource_type;

    @Override
    public String getResourceID() {
        return resource_id;
    }

    @Override
    public String readableName() {
        return name;
    }

    public ResourceType getResourceType() {
        return resource_type;
    }
}
