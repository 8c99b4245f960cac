/*
 * Reads the whole source stream into memory when constructed, so that toInputStream can return any
 * number of separate streams over the same bytes. If a read fails, only the bytes that arrived
 * before the failure are kept.
 */
package com.weltenix.smsshare2.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BufferedInputCopy {
    private InputStream source;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public BufferedInputCopy(InputStream source) {
        this.source = source;
        try {
            readAll();
        } catch (IOException e){}

    }

    /**
     * Reads in 256-byte chunks until the source reports end of stream. The constructor ignores the
     * returned count.
     */
    private int readAll() throws IOException{
        int result = 0;
        byte[] readBuffer = new byte[256];
        int readCount;
        while ((readCount = source.read(readBuffer)) != -1) {
            result += 256;
            buffer.write(readBuffer, 0, readCount);
        }
        return result;
    }

    /**
     * Each call gets its own copy of the buffered bytes, so returned streams never share a read
     * position.
     */
    public InputStream toInputStream() {
        return new ByteArrayInputStream(buffer.toByteArray());
    }
}
