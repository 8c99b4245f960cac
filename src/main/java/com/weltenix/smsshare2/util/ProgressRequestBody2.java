/*
 * Wraps another request body to report upload progress. writeTo sends the wrapped body's bytes
 * through a counting sink, which calls the listener after each chunk with the running byte count
 * and the total length.
 */
package com.weltenix.smsshare2.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody2 extends RequestBody {

    protected RequestBody body;
    protected ProgressListener listener;
    protected ProgressSink countingSink;

    public ProgressRequestBody2(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        try {
            return body.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
            // -1 marks an unknown length; listeners then receive -1 as the total.
            return -1;
        }
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new sink on each writeTo call restarts the count at zero for each write of the body.
        countingSink = new ProgressSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        body.writeTo(bufferedSink);
        // Flushing pushes bytes still held in the buffer through the counting sink before writeTo
        // returns; without it the tail would never reach the real sink.
        bufferedSink.flush();
    }

    public interface ProgressListener {
        void onProgress(long progress, long total);
    }

    protected final class ProgressSink extends ForwardingSink {

        private long bytesWritten = 0;

        public ProgressSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);

            bytesWritten += byteCount;
            listener.onProgress(bytesWritten, contentLength());
        }
    }
}
