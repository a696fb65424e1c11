/*
 * Request body listing resource IDs; the list is stored exactly as given.
 */
package com.norraria.lib.web.webmodel;

import java.util.List;

public class ResourceDataRequestPayload {
    private List<String> resource_ids;

    public void setResource_ids(List<String> resource_ids) { this.resource_ids = resource_ids; }
}
