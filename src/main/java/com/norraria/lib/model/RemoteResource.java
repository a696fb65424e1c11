/*
 * Contract for a server-side item: an ID, a display name and a thumbnail setter.
 */
package com.norraria.lib.model;

public interface RemoteResource {
    String getResourceID();

    String readableName();

    void setThumbURL(String thumbURL, int thumbSize);
}
