/*
 * Callbacks through which the web client reports upload results and progress and download failures
 * and progress; WebSession implements every one of them.
 */
package com.norraria.lib.web;

import com.norraria.lib.model.RemoteResource;
import com.norraria.lib.service.Upload;

public interface WebServiceClientListener {
    void uploadFailed(Upload upload, boolean outOfSpace);

    void uploadProgressed(Upload upload, float progress);

    void uploadCancelled(Upload upload);

    void uploadCompleted(Upload upload);

    void failedToDownloadFile(RemoteResource resource, boolean cancelled);

    void receivedDownloadProgressForFile(String filePath, float progress);
}
