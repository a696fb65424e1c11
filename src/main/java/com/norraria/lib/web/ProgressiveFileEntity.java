/*
 * Streams a file into an HTTP request body from a byte offset and reports each chunk written to an
 * upload progress listener, so a partly sent file can continue from startOffset.
 */
package com.norraria.lib.web;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProgressiveFileEntity extends AbstractHttpEntity {

    private final File file;
    private final UploadProgressListener listener;
    private final long startOffset;

    public ProgressiveFileEntity(File file, String contentType, UploadProgressListener listener, long startOffset) {
        this.file = file;
        this.listener = listener;
        this.startOffset = startOffset;
        setContentType(contentType);
    }

    @Override
    public boolean isRepeatable() {
        // Declared not repeatable, so the HTTP client will not resend the body by itself.
        return false;
    }

    @Override
    public long getContentLength() {
        // Only the bytes after the offset count: a 10000-byte file sent from offset 4000 has
        // length 6000.
        return file.length() - startOffset;
    }

    @Override
    public InputStream getContent() throws IOException {
        FileInputStream in = new FileInputStream(file);
        // Seeks the channel so reading starts at startOffset rather than at the file's beginning.
        in.getChannel().position(startOffset);
        return in;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        try (InputStream in = getContent()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
                // Reports the size of the chunk just written, not a running total.
                listener.uploadProgressed(n);
            }
        }
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
