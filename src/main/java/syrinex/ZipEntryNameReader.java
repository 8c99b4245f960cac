/*
 * Lists the entry names of a ZIP archive, opened through a content URI, without extracting it, by
 * reading the central directory with system file calls. readEntryNames locates the
 * end-of-central-directory record by scanning backward from the end of the file. It takes the
 * directory's size and start from that record, then walks each directory entry header to collect
 * its name. The helper readers decode little-endian integers at the descriptor's current position,
 * so each read must follow a seek to the right offset.
 */
package syrinex;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.system.OsConstants;

import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import java.io.FileDescriptor;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.headers.HeaderSignature;
import net.lingala.zip4j.headers.HeaderUtil;
import net.lingala.zip4j.util.RawIO;

public class ZipEntryNameReader {

    private final DocumentFile documentFile;
    private final Context context;

    private RawIO rawIO = new RawIO();

    public ZipEntryNameReader(DocumentFile documentFile, Context context) {
        this.context = context;
        this.documentFile = documentFile;
    }

    @SneakyThrows
    @RequiresApi(api = 21)
    private long findEndOfCentralDirectory(FileDescriptor descriptor) {

        //getting end of central directory
        byte[] buff = new byte[4096];
        long currentFilePointer = Os.lseek(descriptor, 0, OsConstants.SEEK_END)  ;

        while (true) {
            int readLen = currentFilePointer > buff.length ? buff.length : (int) currentFilePointer;
            currentFilePointer = currentFilePointer - readLen + 4;

            // Once the remaining span fits in one window, the start comes out as 4; resetting it
            // to 0 makes the last window begin at the start of the file.
            if (currentFilePointer == 4) {
                currentFilePointer = 0;
            }

            currentFilePointer = Os.lseek(descriptor, currentFilePointer, OsConstants.SEEK_SET);

            Os.read(descriptor, buff, 0, readLen);

            for (int i = 0; i < readLen - 3; i++) {
                if (readUInt32At(buff, i) == HeaderSignature.END_OF_CENTRAL_DIRECTORY.getValue()) {
                    currentFilePointer = currentFilePointer + i;
                    return currentFilePointer;
                }
            }
            if (currentFilePointer <= 0) {
                throw new ZipException("Zip headers not found. Probably not a zip file");
            }
        }

    }

    @SneakyThrows
    @RequiresApi(api = 21)
    public String[] readEntryNames() {
        Set<String> entryNames = new HashSet<>();
        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(documentFile.getUri(), "r");
        FileDescriptor fd = pfd.getFileDescriptor();

        long eocdOffset = findEndOfCentralDirectory(pfd.getFileDescriptor());
        // In the end-of-central-directory record, offset 12 holds the central directory's size and
        // offset 16 holds its start offset in the file.
        Os.lseek(fd, eocdOffset + 12, OsConstants.SEEK_SET);
        long centralDirectorySize = readUInt32(fd);
        Os.lseek(fd, eocdOffset + 16, OsConstants.SEEK_SET);
        long centralDirectoryOffset = readUInt32(fd);
        Os.lseek(fd, centralDirectoryOffset, OsConstants.SEEK_SET);
        // read the name, etc..
        long entryOffset = centralDirectoryOffset;
        while (true) {
            // Each central directory file header stores the name, extra-field and comment lengths
            // as three consecutive 16-bit values at offset 28; the name follows the 46-byte fixed
            // part.
            Os.lseek(fd, entryOffset + 28, OsConstants.SEEK_SET);
            int fileNameLength = readUInt16(fd);
            int extraFieldLength = readUInt16(fd);
            int commentLength = readUInt16(fd);
            Os.lseek(fd, entryOffset + 46, OsConstants.SEEK_SET);
            if (fileNameLength > 0) {
                byte[] buff = new byte[fileNameLength];
                Os.read(fd, buff, 0, buff.length);
                String name;
                name = HeaderUtil.decodeStringWithCharset(buff, true, StandardCharsets.UTF_8);
                // A name containing ":\" keeps only what follows its first occurrence, so
                // "C:\dir\a.txt" becomes "dir\a.txt".
                if (name.contains(":\\")) {
                    name = name.substring(name.indexOf(":\\") + 2);
                }

                // The set drops duplicate names, and the returned array has no defined order.
                entryNames.add(name);
            }
            // The next header follows this one's variable-length fields; the walk stops once it
            // reaches the directory's end, as given by its start plus its size.
            entryOffset = entryOffset + 46 + fileNameLength + extraFieldLength + commentLength;
            if (entryOffset >= centralDirectoryOffset + centralDirectorySize) {
                break;
            }
            entryOffset = Os.lseek(fd, entryOffset, OsConstants.SEEK_SET);
        }
        pfd.close();
        return entryNames.toArray(new String[0]);
    }

    @SneakyThrows
    @RequiresApi(api = 21)
    public int readUInt32(FileDescriptor descriptor) {
        byte[] header = new byte[4];
        Os.read(descriptor, header, 0, 4);
        return readUInt32At(header, 0);
    }

    /**
     * Least significant byte first: bytes 01 02 00 00 give 0x0201, which is 513. Masking each byte
     * with 0xFF stops sign extension.
     */
    public int readUInt32At(byte[] bytes, int startIdx) {
         // little-endian
        return ((int)(0xFF & bytes[startIdx]) |
                (int)(0xFF & bytes[startIdx + 1]) << 8 |
                (int)(0xFF & bytes[startIdx + 2]) << 16 |
                (int)(0xFF & bytes[startIdx + 3]) << 24 );
    }

    @SneakyThrows
    @RequiresApi(api = 21)
    public int readUInt16(FileDescriptor descriptor) {
        byte[] header = new byte[2];
        Os.read(descriptor, header, 0, 2);
        return readUInt16At(header, 0);
    }
    /**
     * Bytes 34 12 give 0x1234, which is 4660; the result always lies between 0 and 65535.
     */
    public int readUInt16At(byte[] bytes, int startIdx) {
        // little-endian
        return ((int) (0xFF & bytes[startIdx]) |
                (int) (0xFF & bytes[startIdx + 1]) << 8);
    }

}
