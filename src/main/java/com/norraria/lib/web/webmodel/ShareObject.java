/*
 * A share as parsed by Gson in the share list requests: key, resource ID, name, visibility flags
 * and members; is_public and is_private have no getters.
 */
package com.norraria.lib.web.webmodel;

import java.util.List;

public class ShareObject {
    private String share_key;
    private String resource_id;
    private String name;
    private boolean is_public;
    private boolean is_private;
    private boolean is_protected;
    private List<String> members;

    public String getShare_key() { return share_key; }
    public String getName() { return name; }
    public boolean isProtected() { return is_protected; }
    public List<String> getMembers() { return members; }
}
