/*
 * Request body with one data_key, set in the constructor.
 */
package com.norraria.lib.web.webmodel;

public class StartUploadRequestPayload {
    private String data_key;

    public StartUploadRequestPayload(String data_key) { this.data_key = data_key; }
}
