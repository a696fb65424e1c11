/*
 * Receives the byte count of each chunk sent, not a running total.
 */
package com.norraria.lib.web;

public interface UploadProgressListener {
    void uploadProgressed(long bytesTransferred);
}
