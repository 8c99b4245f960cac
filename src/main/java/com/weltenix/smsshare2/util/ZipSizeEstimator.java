/*
 * Lists the entries of a ZIP document and sums their uncompressed sizes. It reads the central
 * directory straight from a file descriptor opened through the content resolver.
 * findEndOfCentralDirectory scans backward for the end record, whose fields give the directory's
 * size and offset. The readers then walk each 46-byte file header plus its variable name, extra
 * and comment fields, and take sizes stored as 0xFFFFFFFF from the ZIP64 extra field. listEntries
 * falls back to zip4j on a real File when the raw read throws.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.system.OsConstants;

import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.headers.HeaderSignature;
import net.lingala.zip4j.headers.HeaderUtil;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.RawIO;

public class ZipSizeEstimator {

    private RawIO rawIo = new RawIO();
    private final Uri uri;
    private final Context context;
    private final DocumentFile documentFile;

    public ZipSizeEstimator(DocumentFile documentFile, Context context) {
        this.context = context;
        this.documentFile = documentFile;
        uri = documentFile.getUri();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private long findEndOfCentralDirectory(FileDescriptor fileDescriptor) throws Exception {
        int i;

        // The scan starts from the file length, which the seek to the end returns.
        long position = Os.lseek(fileDescriptor, 0, OsConstants.SEEK_END);
        byte[] buffer = new byte[4096];
        do {
            int readLen;
            if (position > 4096) {
                readLen = 4096;
            } else {
                readLen = (int) position;
            }
            // Each window starts readLen - 4 bytes before the previous position, so neighbouring
            // windows share four bytes and a signature spanning a boundary is still read whole.
            // For a 10,000-byte file the windows start at 5908, then at 1816, then at 0 once the
            // step lands on 4.
            position -= readLen - 4;
            if (position == 4) {
                position = 0;
            }
            Os.lseek(fileDescriptor, position, OsConstants.SEEK_SET);
            Os.read(fileDescriptor, buffer, 0, readLen);
            i = 0;
            while (i < readLen - 3) {
                if (decodeInt(buffer, i) == HeaderSignature.END_OF_CENTRAL_DIRECTORY.getValue()) {
                    // Returns the absolute offset of the first match found scanning forward within
                    // the window.
                    return position + i;
                }
                i += 1;
            }
        } while (position > 0);
        // Reached once the window at offset 0 has been scanned with no signature found.
        throw new ZipException("Zip headers not found. Probably not a zip file");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ZipEntryInfo[] readCentralDirectory() throws Exception {
        List<ZipEntryInfo> files = new ArrayList<>();
        ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = fd.getFileDescriptor();
        long endPos = findEndOfCentralDirectory(fd.getFileDescriptor());
        // In the ZIP format the end record holds the central directory size at offset 12 and its
        // start offset at offset 16, both 32-bit little-endian; masking reads them as unsigned.
        Os.lseek(fileDescriptor, endPos + 12, OsConstants.SEEK_SET);
        long cdSize = readInt(fileDescriptor) & 0xFFFFFFFFL;
        Os.lseek(fileDescriptor, endPos + 16, OsConstants.SEEK_SET);
        long cdOffset = readInt(fileDescriptor) & 0xFFFFFFFFL;
        // The directory must end at or before the end record; otherwise its recorded location
        // cannot be used.
        if (cdSize < 0 || cdOffset < 0 || cdOffset + cdSize > endPos) {
            fd.close();
            throw new ZipException("Invalid central directory location");
        }
        long pos = Os.lseek(fileDescriptor, cdOffset, OsConstants.SEEK_SET);

        while (true) {
            ZipEntryInfo info = new ZipEntryInfo();

            //File header
            Os.lseek(fileDescriptor, pos + 24, OsConstants.SEEK_SET);
            // Offset 24 of a central file header holds the 32-bit uncompressed size, directly
            // followed by the 16-bit name, extra field and comment lengths, so the three readShort
            // calls need no seek.
            int uncompressedSize = readInt(fileDescriptor);
            int fileNameLength = readShort(fileDescriptor);
            int extraFieldLength = readShort(fileDescriptor);
            int fileCommentLength = readShort(fileDescriptor);
            pos += 46;// Skip the size of the central directory header till file name

            //file name
            Os.lseek(fileDescriptor, pos, OsConstants.SEEK_SET);
            if (fileNameLength > 0) {
                byte[] fileNameBuff = new byte[fileNameLength];
                Os.read(fileDescriptor, fileNameBuff, 0, fileNameLength);
                String fileName = HeaderUtil.decodeStringWithCharset(fileNameBuff, true, StandardCharsets.UTF_8);
                // Strips a drive prefix, so "C:\dir\a.txt" becomes "dir\a.txt".
                if (fileName.contains(":\\")) {
                    fileName = fileName.substring(fileName.indexOf(":\\") + 2);
                }
                info.fileName = fileName;
            }

            //extra fields
            if (uncompressedSize == -1) {
                int extraPos = 0;

                while (extraPos < extraFieldLength) {
                    // pos already points past the fixed header here, so the extra field begins
                    // right after the file name.
                    Os.lseek(fileDescriptor, pos + extraPos + fileNameLength, OsConstants.SEEK_SET);
                    long headerId = readShort(fileDescriptor);
                    long dataSize = readShort(fileDescriptor);
                    // A zero or oversized length is rejected; an oversized one would run past the
                    // extra field.
                    if (dataSize <= 0 || 4 + dataSize > extraFieldLength - extraPos) {
                        fd.close();
                        throw new ZipException("Invalid extra field length");
                    }
                    extraPos += 4 + dataSize;
                    // Header id 1 is the ZIP64 extended information field, whose first 8 bytes
                    // hold the uncompressed size when that size is marked; the seek at the top of
                    // the loop repositions after this read.
                    if (headerId == 1) {
                        info.size = readLong(fileDescriptor);// read uncompressed size
                    }
                }
            } else {
                // Masking turns a size above 2 GiB, read as a negative int, back into its unsigned
                // value.
                info.size = uncompressedSize & 0xFFFFFFFFL;
            }

            files.add(info);

            // pos was already moved past the 46-byte fixed header, so only the variable lengths
            // are added here.
            pos += fileNameLength + extraFieldLength + fileCommentLength;
            // The walk ends once pos reaches the directory end computed from the end record.
            if (pos >= cdOffset + cdSize) {
                break;
            }
            pos = Os.lseek(fileDescriptor, pos, OsConstants.SEEK_SET);
        }
        fd.close();
        ZipEntryInfo[] zipEntryInfos = new ZipEntryInfo[files.size()];
        return files.toArray(zipEntryInfos);
    }

    private ZipEntryInfo[] readEntriesViaZip4j() {
        File file = documentFile == null
                ? DocumentFiles.toFile(context, uri)
                : DocumentFiles.getFileFromDocument(context, documentFile);
        ZipFile zipFile = new ZipFile(file);
        try {
            List<ZipEntryInfo> files = new ArrayList<>();
            List<FileHeader> fileHeaders = zipFile.getFileHeaders();
            for (FileHeader header : fileHeaders) {
                ZipEntryInfo info = new ZipEntryInfo();
                info.fileName = header.getFileName();
                info.size = header.getUncompressedSize();
                files.add(info);
            }
            ZipEntryInfo[] zipEntryInfos = new ZipEntryInfo[files.size()];
            return files.toArray(zipEntryInfos);
        } catch (ZipException e) {
            e.printStackTrace();
        }
        // A zip4j parse failure yields an empty array rather than an exception.
        return new ZipEntryInfo[0];
    }

    public ZipEntryInfo[] listEntries() {
        try {
            return readCentralDirectory();
        } catch (Exception e) {
            // Any exception from the descriptor-based read, such as a missing end record or a bad
            // extra field, is logged and the zip4j path is tried instead.
            AppLog.logException(e);// fallback to zip4j
        }
        return readEntriesViaZip4j();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public long totalUncompressedSize() throws Exception {
        long totalSize = 0;
        ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = fd.getFileDescriptor();
        long endPos = findEndOfCentralDirectory(fd.getFileDescriptor());
        Os.lseek(fileDescriptor, endPos + 12, OsConstants.SEEK_SET);
        long cdSize = readInt(fileDescriptor) & 0xFFFFFFFFL;
        Os.lseek(fileDescriptor, endPos + 16, OsConstants.SEEK_SET);
        long cdOffset = readInt(fileDescriptor) & 0xFFFFFFFFL;
        if (cdSize < 0 || cdOffset < 0 || cdOffset + cdSize > endPos) {
            fd.close();
            throw new ZipException("Invalid central directory location");
        }
        long pos = Os.lseek(fileDescriptor, cdOffset, OsConstants.SEEK_SET);

        while (true) {
            //File header
            Os.lseek(fileDescriptor, pos + 24, OsConstants.SEEK_SET);
            int uncompressedSize = readInt(fileDescriptor);
            int fileNameLength = readShort(fileDescriptor);
            int extraFieldLength = readShort(fileDescriptor);
            int fileCommentLength = readShort(fileDescriptor);

            //extra fields
            if (uncompressedSize == -1) {
                int extraPos = 0;

                while (extraPos < extraFieldLength) {
                    Os.lseek(fileDescriptor, pos + 46 + extraPos + fileNameLength, OsConstants.SEEK_SET);
                    long headerId = readShort(fileDescriptor);
                    long dataSize = readShort(fileDescriptor);
                    if (dataSize <= 0 || 4 + dataSize > extraFieldLength - extraPos) {
                        fd.close();
                        throw new ZipException("Invalid extra field length");
                    }
                    extraPos += 4 + dataSize;
                    if (headerId == 1) {
                        totalSize += readLong(fileDescriptor);// read uncompressed size
                    }
                }
            } else {
                totalSize += uncompressedSize & 0xFFFFFFFFL;
            }

            // Steps over the whole header at once, fixed part included.
            pos += 46 + fileNameLength + extraFieldLength + fileCommentLength;
            if (pos >= cdOffset + cdSize) {
                break;
            }
            pos = Os.lseek(fileDescriptor, pos, OsConstants.SEEK_SET);
        }
        fd.close();
        return totalSize;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int readInt(FileDescriptor fileDescriptor) throws Exception {
        byte[] buffer = new byte[4];
        Os.read(fileDescriptor, buffer, 0, 4);
        return decodeInt(buffer, 0);
    }

    public int decodeInt(byte[] buff, int offset) {
        final int byte0 = buff[offset] & 0xFF;
        final int byte1 = buff[offset + 1] & 0xFF;
        final int byte2 = buff[offset + 2] & 0xFF;
        final int byte3 = buff[offset + 3] & 0xFF;
        // Assembles a little-endian value: bytes 01 02 03 04 decode to 0x04030201.
        return (byte3 << 24) | (byte2 << 16) | (byte1 << 8) | byte0;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public long readLong(FileDescriptor fileDescriptor) throws Exception {
        byte[] buffer = new byte[8];
        Os.read(fileDescriptor, buffer, 0, 8);
        return decodeLong(buffer);
    }

    public long decodeLong(byte[] buff) {
        final long byte0 = (long) buff[7] & 0xFF;
        final long byte1 = (long) buff[6] & 0xFF;
        final long byte2 = (long) buff[5] & 0xFF;
        final long byte3 = (long) buff[4] & 0xFF;
        final long byte4 = (long) buff[3] & 0xFF;
        final long byte5 = (long) buff[2] & 0xFF;
        final long byte6 = (long) buff[1] & 0xFF;
        final long byte7 = (long) buff[0] & 0xFF;
        // buff[7] ends up in the highest byte, so this is also little-endian, with buff[0] as the
        // lowest byte.
        return ((((((byte0 << 8 | byte1) << 8 | byte2) << 8 | byte3) << 8 | byte4) << 8 | byte5) << 8 | byte6) << 8 | byte7;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int readShort(FileDescriptor fileDescriptor) throws Exception {
        byte[] buffer = new byte[2];
        Os.read(fileDescriptor, buffer, 0, 2);
        return decodeShort(buffer, 0);
    }

    public int decodeShort(byte[] buffer, int offset) {
        // Get 2 bytes and put them into an integer.
        int value = 0;
        // Builds an unsigned little-endian 16-bit value from 0 to 65535; bytes 0x34 0x12 give
        // 0x1234.
        value |= (buffer[offset] & 0xFF);
        value |= (buffer[offset + 1] & 0xFF) << 8;
        return value;
    }

    /**
     * Leaves documentFile null, which makes readEntriesViaZip4j resolve the file from the Uri.
     */
    public ZipSizeEstimator(Uri uri, Context context) {
        this.context = context;
        documentFile = null;
        this.uri = uri;
    }

    public static class ZipEntryInfo {
        /**
         * Uncompressed size in bytes; stays 0 when a ZIP64 marker has no matching extra field.
         */
        public long size;
        public String fileName;
    }
}
