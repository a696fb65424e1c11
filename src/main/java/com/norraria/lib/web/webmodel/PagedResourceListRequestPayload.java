/*
 * Adds paging to ResourceListRequestPayload: a start_from marker and a limit, which is 0 unless
 * set.
 */
package com.norraria.lib.web.webmodel;

public class PagedResourceListRequestPayload extends ResourceListRequestPayload {
    private String start_from;
    private int limit;

    public void setStart_from(String start_from) { this.start_from = start_from; }
    public void setLimit(int limit) { this.limit = limit; }
}
