/*
 * Tracks one local file being uploaded into a remote folder: the source path and name, the target
 * folder ID, whether the target lies outside the sync dataset, and the size, checksum, signature
 * hash, credentials and running byte count used for progress.
 */
package com.norraria.lib.service;

import com.norraria.lib.model.ResourceObject;
import com.norraria.lib.web.WebSession;
import com.norraria.lib.web.webmodel.GoogleCredentials;
import com.norraria.lib.web.webmodel.S3Credentials;

import java.io.File;

public class Upload {
    private String localPath;
    private String resourceName;
    private String parentResourceID;
    private boolean destinationIsDevice;
    private long fileSize;
    private String checksum;
    private String sigHash;
    private boolean cancelled;
    private long uploadedBytes;
    private GoogleCredentials googleCredentials;

    public Upload(String localPath, ResourceObject parent) {
        this.localPath = localPath;
        this.resourceName = new File(localPath).getName();
        this.parentResourceID = parent.getResourceID();
        // A parent outside the "sync" dataset marks the upload as going to a device.
        this.destinationIsDevice = !parent.isWithinSync();
    }

    public String getLocalPath() { return localPath; }
    public String getResourceName() { return resourceName; }
    public String getParentResourceID() { return parentResourceID; }
    public boolean isDestinationIsDevice() { return destinationIsDevice; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public String getChecksum() { return checksum; }
    public void setChecksum(String checksum) { this.checksum = checksum; }
    public String getSigHash() { return sigHash; }
    public void setSigHash(String sigHash) { this.sigHash = sigHash; }
    public boolean isCancelled() { return cancelled; }
    public GoogleCredentials getGoogleCredentials() { return googleCredentials; }
    public void setGoogleCredentials(GoogleCredentials credentials) { googleCredentials = credentials; }

    public void addUploadedBytes(long bytes) {
        uploadedBytes += bytes;
    }

    public float getProgress() {
        // A fraction from 0 to 1, so 2500 of 10000 bytes gives 0.25; a zero size gives 0 instead
        // of dividing by zero.
        return fileSize > 0 ? (float) uploadedBytes / fileSize : 0f;
    }

    public String getDataKey() {
        // Joins checksum and size, so checksum abc with 10000 bytes gives "abc-10000"; before
        // setChecksum it begins with "null".
        return checksum + "-" + fileSize;
    }

    public S3Credentials getUploadCredentials() {
        // Not stored per upload: it is read from the session on each call.
        return WebSession.getInstance().getS3Credentials();
    }
}
