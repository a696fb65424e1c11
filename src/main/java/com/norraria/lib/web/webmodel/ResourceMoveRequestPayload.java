/*
 * Move request body built from ResourceObjects; it keeps only their IDs, in list order, plus the
 * ID of the destination.
 */
package com.norraria.lib.web.webmodel;

import com.norraria.lib.model.ResourceObject;

import java.util.ArrayList;
import java.util.List;

public class ResourceMoveRequestPayload {
    private List<String> resource_ids = new ArrayList<String>();
    private String destination_id;

    public ResourceMoveRequestPayload(List<ResourceObject> resources, ResourceObject destination) {
        for (ResourceObject r : resources) {
            resource_ids.add(r.getResourceID());
        }
        // A null destination throws here.
        destination_id = destination.getResourceID();
    }
}
