/*
 * Create or update body for a share: resource, name, password, key, privacy flags and members,
 * where each member has an email and a notify flag.
 */
package com.norraria.lib.web.webmodel;

import java.util.List;

public class ShareUpdateRequestPayload {
    private String resource_id;
    private String name;
    private String password;
    private String share_key;
    private boolean is_private;
    private boolean is_public;
    /**
     * This is a boxed Boolean, unlike is_private and is_public, so it can be null;
     * ShareUpdateRequest nulls it together with password when protection is to be kept.
     */
    private Boolean is_protected;
    private List<ShareMember> members;

    public ShareUpdateRequestPayload(String resource_id, String name, String password, String share_key,
            boolean is_private, boolean is_public, Boolean is_protected, List<ShareMember> members) {
        this.resource_id = resource_id;
        this.name = name;
        this.password = password;
        this.share_key = share_key;
        this.is_private = is_private;
        this.is_public = is_public;
        this.is_protected = is_protected;
        this.members = members;
    }

    public List<ShareMember> getMembers() { return members; }
    public void setPassword(String password) { this.password = password; }
    public void setIs_protected(Boolean is_protected) { this.is_protected = is_protected; }

    /**
     * ShareMember is a non-static inner class, created from an enclosing payload instance.
     */
    public class ShareMember {
        private String email;
        private boolean notify;

        public ShareMember(String email, boolean notify) {
            this.email = email;
            this.notify = notify;
        }
    }
}
