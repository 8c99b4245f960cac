/*
 * OkHttp request body that copies an in-memory byte array to the sink in chunks of at most 8192
 * bytes. It flushes after each chunk and reports the running byte count against the array length.
 * Each writeTo call opens a new source over the same array, so a repeated write starts progress
 * from zero again.
 */
package com.weltenix.smsshare2.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request body over a byte array that reports its progress while it is written.
 * Typical usage:<br/>
 * <pre>
 *     ProgressRequestBody body = new ProgressRequestBody(mediaType, content, listener);
 * </pre>
 */
public class ProgressRequestBody extends RequestBody {

    public interface UploadProgressListener {
        void onProgress(long processedBytes, long totalBytes);
    }

    private final byte[] content;
    private final MediaType mediaType;
    private final UploadProgressListener listener;

    public ProgressRequestBody(MediaType mediaType, byte[] content, UploadProgressListener listener) {
        this.content = content;
        this.mediaType = mediaType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return content.length;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(new ByteArrayInputStream(content));
            long total = 0;
            long read;
            long totalBytes = contentLength();

            // Reads straight into the sink's buffer, then flushes before notifying, so the
            // reported count matches bytes already passed on. For a 20000-byte array the listener
            // sees 8192, 16384 and then 20000.
            while ((read = source.read(sink.buffer(), 8192L)) != -1) {
                total += read;
                sink.flush();
                listener.onProgress(total, totalBytes);
            }
        } finally {
            // Closes the source even when writing to the sink throws partway.
            Util.closeQuietly(source);
        }
    }
}
