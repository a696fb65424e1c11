/*
 * Handles a shared file: it copies the EXTRA_STREAM content into the uploads folder, then asks
 * WebSession for the sync folder. Once the folder arrives, it opens FolderResourceActivity's
 * folder picker with the copied path. Any failure shows a toast and finishes. A result of 123 for
 * request 121 is passed back before closing.
 */
package com.norraria.lib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.norraria.lib.R;
import com.norraria.lib.model.FileProxy;
import com.norraria.lib.model.ResourceObject;
import com.norraria.lib.web.WebSession;
import com.norraria.util.ALog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UploadActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The upload starts at creation with no layout; the activity lives only until a callback
        // or error finishes it.
        initiateUpload();
    }

    private void initiateUpload() {
        Uri uri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
        if (uri != null) {
            final String path = saveUriToFile(uri);
            if (path != null) {
                // The lookup is asynchronous, and the activity stays open until one of the two
                // callbacks finishes it.
                WebSession.getInstance().getSyncFolder(new WebSession.SyncFolderListener() {

                    @Override
                    public void gotSyncFolder(ResourceObject resource) {
                        ALog.out();
                        UploadActivity.this.finish();

                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(path);
                        // The picker receives a one-element list holding the copied file's
                        // absolute path.
                        FolderResourceActivity.startFolderPicker(UploadActivity.this, resource, paths);
                    }

                    @Override
                    public void failedToGetSyncFolder() {
                        ALog.out();
                        Toast.makeText(UploadActivity.this.getApplicationContext(), R.string.upload_error_please_try_again_later, Toast.LENGTH_LONG).show();
                        UploadActivity.this.finish();
                    }
                });
                // Returning here skips the unsupported-file toast and finish below.
                return;
            }
        }

        // Reached when there is no stream URI or the copy failed; after a failed copy, this toast
        // follows the error toast from saveUriToFile.
        Toast.makeText(getApplicationContext(), R.string.sorry_upload_is_not_supported_for_this_file, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result 123 for request 121 is propagated, and then the activity closes.
        if (requestCode == 121 && resultCode == 123) {
            setResult(123);
            finish();
        }
    }

    private String saveUriToFile(Uri uri) {
        String path = null;
        if (uri != null) {
            try {
                // The local file name is the URI's last path segment.
                File file = new File(FileProxy.getUploadsFolder(), uri.getLastPathSegment());
                String basePath = new File(FileProxy.getUploadsFolder(), ".").getCanonicalPath();
                // Names that resolve outside the uploads folder, such as "../x", are rejected
                // through the FileNotFoundException path. The trailing separator also rejects
                // sibling folders that share the prefix.
                if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                    throw new FileNotFoundException(file.getPath());
                }
                try (InputStream inputStream = getContentResolver().openInputStream(uri);
                        FileOutputStream outputStream = new FileOutputStream(file)) {
                    byte[] buf = new byte[1024];
                    int len = 0;
                    // Copies in 1 KB chunks until read returns 0 or -1; try-with-resources closes
                    // both streams even when a write fails.
                    while ((len = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                }
                // The path is set only after a full copy, so any exception leaves null.
                path = file.getAbsolutePath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.upload_error_please_try_again, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.upload_error_please_try_again, Toast.LENGTH_SHORT).show();
            }
        }
        return path;
    }
}
