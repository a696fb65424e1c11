/*
 * Thumbnail request for one or more resource IDs given as varargs; width, height and fit default
 * to 0, 0 and false until set.
 */
package com.norraria.lib.web.webmodel;

public class ThumbnailLinkRequestPayload {
    private String[] resource_ids;
    private int width;
    private int height;
    private boolean fit;

    public ThumbnailLinkRequestPayload(String... resource_ids) { this.resource_ids = resource_ids; }

    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public void setFit(boolean fit) { this.fit = fit; }
}
