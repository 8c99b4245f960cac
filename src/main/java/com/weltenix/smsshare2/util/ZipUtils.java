/*
 * Zip creation and extraction over document folders in the background, plus a password check for
 * zip files. zipFilesAsync and extractAsync run zipFiles or extractFiles in an AsyncTask, pass
 * percent progress through publishProgress to the caller's callback, and report either the
 * resulting DocumentFile or the Throwable from onPostExecute. zipFiles maps the compression
 * preference to zip4j parameters, optionally turns on AES-256, writes the archive through
 * ZipArchiver and then deletes the sources unless cancelled. Failures travel as unchecked
 * rethrows, so an error raised inside a listener unwinds to the AsyncTask's catch.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import app.document.DocumentFiles;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.AbstractFileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import res.R;

public class ZipUtils {

    /**
     * The async entry points call onProgress, onError and onFinish on the UI thread through
     * AsyncTask. shouldCancel is polled from the background thread while bytes are copied.
     */
    public interface ZipCallback {
        void onProgress(int progress);
        boolean shouldCancel();
        void onError(Throwable e);
        void onFinish(DocumentFile output);
    }


    public static void zipFilesAsync(final Context context, final String destZipName, final List<DocumentFile> files,
                                     final DocumentFile destFolder, final PreferencesHelper pref, final ZipCallback callback) {

        // The result type is Object so that one value can carry either the output DocumentFile or
        // the Throwable to onPostExecute.
        AsyncTask<Void, Integer, Object> task = new AsyncTask<Void, Integer, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    return zipFiles(context, destZipName, files, destFolder, pref, new ZipArchiver.ZipProgressListener() {
                        @Override
                        public void onProgress(int percent) {
                            publishProgress(percent);
                        }

                        // Rethrown, so zipFiles stops before deleting the sources and the error
                        // reaches callback.onError.
                        @Override
                        public void onError(Throwable e) {
                            throw rethrow(e);
                        }

                        @Override
                        public void onFinish() {}

                        @Override
                        public boolean shouldCancel() {
                            return callback.shouldCancel();
                        }
                    });
                } catch (Throwable e) {
                    return e;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                callback.onProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Throwable) {
                    callback.onError((Throwable) result);
                } else {
                    callback.onFinish((DocumentFile) result);
                }
            }
        };
        // execute uses AsyncTask's serial executor, so zip and extract requests run one after
        // another.
        task.execute();
    }

    /**
     * Returns the archive looked up by name in destFolder after writing, which is null when
     * findFile finds no such file.
     */
    private static DocumentFile zipFiles(Context context, String resultName, List<DocumentFile> filesToZip, DocumentFile destFolder,
                                         PreferencesHelper pref, ZipArchiver.ZipProgressListener progressListener) {
        ZipParameters params = new ZipParameters();
        // Level 0 stores without compression, and levels 1 to 5 choose DEFLATE from fastest to
        // ultra. Any other value sets nothing here.
        switch (pref.zipLevel) {
            case 0:
                params.setCompressionMethod(CompressionMethod.STORE);
                params.setCompressionLevel(CompressionLevel.FASTEST);
                break;
            case 1:
                params.setCompressionMethod(CompressionMethod.DEFLATE);
                params.setCompressionLevel(CompressionLevel.FASTEST);
                break;
            case 2:
                params.setCompressionMethod(CompressionMethod.DEFLATE);
                params.setCompressionLevel(CompressionLevel.FAST);
                break;
            case 3:
                params.setCompressionMethod(CompressionMethod.DEFLATE);
                params.setCompressionLevel(CompressionLevel.NORMAL);
                break;
            case 4:
                params.setCompressionMethod(CompressionMethod.DEFLATE);
                params.setCompressionLevel(CompressionLevel.MAXIMUM);
                break;
            case 5:
                params.setCompressionMethod(CompressionMethod.DEFLATE);
                params.setCompressionLevel(CompressionLevel.ULTRA);
                break;
        }
        String zipPass = null;
        // Encryption needs both the preference and a non-empty password. The same password opens
        // the ZipArchiver stream, and AES-256 is set on the shared parameters.
        if (pref.zipUsePassword && !TextUtils.isEmpty(pref.zipPassword)) {
            zipPass = pref.zipPassword;
            params.setEncryptionMethod(EncryptionMethod.AES);
            params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
            params.setEncryptFiles(true);
        }
        ZipArchiver zipArchiver = new ZipArchiver(context, resultName, destFolder, params, zipPass, progressListener);
        // Takes effect because the archiver holds the same params object and only reads it in
        // writeArchive.
        params.setIncludeRootFolder(false);
        // Deletion below walks the caller's list, so only the top-level items passed in are
        // deleted, not each expanded child.
        zipArchiver.addAll(new ArrayList(filesToZip));
        zipArchiver.comment = context.getString(R.string.zipped_by_smssharepro);
        zipArchiver.writeArchive();
        // Sources are deleted once writeArchive returns, unless the zipping was cancelled.
        if (!progressListener.shouldCancel()) {
            for (DocumentFile file : filesToZip) {
                file.delete();
            }
        }
        return destFolder.findFile(resultName);
    }

    /**
     * The inner callback ignores onError and onFinish. Failures surface only as exceptions from
     * extractFiles, and success reports dest itself.
     */
    public static void extractAsync(Context context, DocumentFile file, DocumentFile dest, String passw, ZipCallback callback) {
        AsyncTask<Void, Integer, Object> task = new AsyncTask<Void, Integer, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    extractFiles(context, file, dest, passw, new ZipCallback() {
                        @Override
                        public void onProgress(int progress) {
                            publishProgress(progress);
                        }

                        @Override
                        public boolean shouldCancel() {
                            return callback.shouldCancel();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onFinish(DocumentFile output) {

                        }
                    });
                } catch (Throwable e) {
                    return e;
                }
                return dest;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                callback.onProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Throwable) {
                    callback.onError((Throwable) result);
                } else {
                    callback.onFinish((DocumentFile) result);
                }
            }
        };
        task.execute();
    }

    public static void extractFiles(Context context, DocumentFile documentFile, final DocumentFile destination, String zipPass, ZipCallback callback){
        try {
            ZipInputStream inputStream;
            if (TextUtils.isEmpty(zipPass)) {
                inputStream = new ZipInputStream(DocumentFiles.openInputStream2(context, documentFile));
            } else {
                inputStream = new ZipInputStream(DocumentFiles.openInputStream2(context, documentFile), zipPass.toCharArray());
            }
            // ZipSizeEstimator supplies the total uncompressed size used for percentages. If it
            // throws or gives 0, the archive's own length is used instead.
            ZipSizeEstimator headers = new ZipSizeEstimator(documentFile, context);
            final int measureStep = 4096;
            float uncompressedTotal = 0;
            try {
                uncompressedTotal = headers.totalUncompressedSize();
            } catch (Exception e) {}
            if (uncompressedTotal == 0) {
                uncompressedTotal = documentFile.length();
            }

            float completeWork = 0;
            int lastProgressPercentage = 0;
            byte[] readBuff = new byte[measureStep];

            // Stops at the first missing entry header.
            while (true) {
                // getNextEntry positions the stream at the entry's data. The reads below then
                // return that entry's bytes until -1, which ends the entry, not the archive.
                AbstractFileHeader entowyFileHeader = inputStream.getNextEntry();
                if (entowyFileHeader == null) {
                    break;
                }
                if (hasParentSegment(entowyFileHeader.getFileName())) {
                    continue;
                }
                // Directory entries only create their folder chain. File entries create their
                // parent chain below, so archives without directory entries still extract into
                // subfolders.
                if (entowyFileHeader.isDirectory()) {
                    DocumentFiles.createDirectoryPath(destination, entowyFileHeader.getFileName());
                    continue;
                }

                DocumentFile targetDir = destination;
                String fileName = entowyFileHeader.getFileName();
                if (fileName.contains("/")) {
                    String dirName = fileName.substring(0, fileName.lastIndexOf("/"));
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                    targetDir = DocumentFiles.createDirectoryPath(destination, dirName);
                }
                OutputStream outputStream = DocumentFiles.openOutputStreamForName(context, targetDir, fileName);

                int readBytes;

                while ((readBytes = inputStream.read(readBuff)) != -1) {
                    outputStream.write(readBuff, 0, readBytes);
                    completeWork += readBytes;
                    // 4096 bytes of a 10000-byte total gives round(40.96), which is 41 percent.
                    // Because of rounding, 100 is reported from 99.5 percent on.
                    int progressPercentage = Math.round(((float)completeWork / uncompressedTotal) * 100);
                    if (progressPercentage != lastProgressPercentage) {
                        callback.onProgress(progressPercentage);
                    }
                    lastProgressPercentage = progressPercentage;
                }
                outputStream.close();
            }
        }catch (Throwable e) {
            // rethrow lets checked exceptions leave this method, which declares none, with their
            // original type. extractAsync catches them as Throwable.
            throw rethrow(e);
        }
    }

    /**
     * Returns false only for a ZipException of type WRONG_PASSWORD, or one whose message contains
     * "null password". Any other outcome returns true, including other exceptions such as a
     * failure to open the Uri.
     */
    public static boolean checkPassword(Context context, Uri docUri, String zipPass) {
        ZipInputStream inputStream = null;
        try {
            if (TextUtils.isEmpty(zipPass)) {
                inputStream = new ZipInputStream(context.getContentResolver().openInputStream(docUri));
            } else {
                inputStream = new ZipInputStream(context.getContentResolver().openInputStream(docUri), zipPass.toCharArray());
            }
            AbstractFileHeader entry;
            // Skips leading directory entries while data remains, then reads one byte of the first
            // file entry. Header parsing and that first read are where zip4j can raise the
            // wrong-password error.
            do {
                entry = inputStream.getNextEntry();
            } while (inputStream.available() > 0 && entry != null && entry.isDirectory());
            if (inputStream.available() > 0) {
                inputStream.read();
            }
        } catch (ZipException e) {
            if (e.getType() == ZipException.Type.WRONG_PASSWORD || e.getMessage().contains("null password")) {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e1) { }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) { }
        return true;
    }

    public static boolean checkPasswordForFile(Context context, DocumentFile file, String pass) {
        return checkPassword(context, file.getUri(), pass);
    }

    // Entry names that step up out of the destination folder are not extracted
    private static boolean hasParentSegment(String entryName) {
        if (entryName == null) {
            return false;
        }
        // Splits on both forward and back slashes. So a/../b and ..\x are rejected, while a..b is
        // kept.
        for (String segment : entryName.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw rethrow(e) to end a code path.
        throw (T) thrown;
    }
}
