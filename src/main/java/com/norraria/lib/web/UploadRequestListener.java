/*
 * Callbacks for the two upload steps: creating the remote file and sending its data.
 */
package com.norraria.lib.web;

import com.norraria.lib.service.Upload;

public interface UploadRequestListener {
    void uploadCreateFileForUpload(Upload upload);

    void uploadDataToResumableUpload(Upload upload);
}
