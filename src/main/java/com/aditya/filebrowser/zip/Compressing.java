/*
 * compress runs compressSync on an Android AsyncTask and relays its progress, cancel checks and
 * outcome to a CompressProcessListener. compressSync turns the numeric level and the optional
 * password into zip4j ZipParameters, hands the files to ZipArchiver, writes the archive and then
 * looks the result up by name. verifyPassword opens a zip with zip4j's stream reader and reads
 * from the first file entry, so that a wrong password can be told apart from other failures.
 */
package com.aditya.filebrowser.zip;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.weltenix.smsshare2.util.ZipArchiver;

import app.document.DocumentFiles;

import java.io.File;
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

import lombok.SneakyThrows;

/**
 * Builds a zip inside a DocumentFile folder through ZipArchiver. Options come from the static
 * compressingParameters, which must be set before compress is called.
 */
public class Compressing {
    /**
     * Read on every compressSync call on the worker thread. A null value there throws, and
     * compress reports that through onError.
     */
    public static CompressingParameters compressingParameters;

    /**
     * onProgress, onFinish and onError reach the caller through the AsyncTask's main-thread
     * callbacks. shouldCancel is forwarded unchanged to ZipArchiver's listener.
     */
    public interface CompressProcessListener{
        public void onProgress(int percent);
        public boolean shouldCancel();
        public void onFinish(DocumentFile outputFile);
        public void onError(Throwable error);
    }

    public static void compress(Context context, String zipFileName, List<DocumentFile> files, DocumentFile parentFolder, CompressProcessListener listener){

        // The result is either the DocumentFile or the caught Throwable, so a single Object type
        // carries both outcomes to onPostExecute.
        new AsyncTask<Void, Integer, Object>(){

            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    // The inner onFinish stays empty and the inner onError rethrows. The outcome
                    // is reported once, through onPostExecute.
                    DocumentFile file = compressSync(context, zipFileName, files, parentFolder, new ZipArchiver.ZipProgressListener() {
                        @Override
                        public void onProgress(int percent) {
                            publishProgress(percent);
                        }

                        @Override
                        public boolean shouldCancel() {
                            return listener.shouldCancel();
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        @SneakyThrows
                        public void onError(Throwable e) {
                            throw e;
                        }
                    });

                    return file;

                } catch (Throwable e) {
                    // Catching Throwable also covers errors rethrown from ZipArchiver's onError
                    // and a null compressingParameters.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                // A null result, such as when findFile does not locate the archive, reaches
                // onFinish as a null DocumentFile.
                if(o instanceof Throwable){
                    listener.onError((Throwable) o);
                }else{
                    listener.onFinish((DocumentFile) o);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onProgress(values[0]);
            }
        }.execute();
    }

    private static DocumentFile compressSync(Context context, String zipFileName, List<DocumentFile> files, DocumentFile parentFolder, ZipArchiver.ZipProgressListener listener){
        ZipParameters zipParameters = new ZipParameters();
        // Level 0 stores entries without compression, and 1 to 5 use DEFLATE from fastest to
        // ultra. Any other value matches no case and leaves the method and level unset here.
        switch (compressingParameters.level){
            case 0:{
                zipParameters.setCompressionMethod(CompressionMethod.STORE);
                zipParameters.setCompressionLevel(CompressionLevel.FASTEST);
                break;
            }
            case 1:{
                zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
                zipParameters.setCompressionLevel(CompressionLevel.FASTEST);
                break;
            }
            case 2:{
                zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
                zipParameters.setCompressionLevel(CompressionLevel.FAST);
                break;
            }
            case 3:{
                zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
                zipParameters.setCompressionLevel(CompressionLevel.NORMAL);
                break;
            }
            case 4:{
                zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
                zipParameters.setCompressionLevel(CompressionLevel.MAXIMUM);
                break;
            }
            case 5:{
                zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
                zipParameters.setCompressionLevel(CompressionLevel.ULTRA);
                break;
            }
        }

        String password = null;
        // A null or empty password leaves encryption off. Otherwise the entries are AES-256
        // encrypted with it.
        if(!TextUtils.isEmpty(compressingParameters.password)){
            password = compressingParameters.password;
            zipParameters.setEncryptionMethod(EncryptionMethod.AES);
            zipParameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
            zipParameters.setEncryptFiles(true);
        }


        ZipArchiver helper = new ZipArchiver(context, zipFileName, parentFolder, zipParameters, password, listener);

        zipParameters.setIncludeRootFolder(false);

        // A copy of the caller's list is handed over rather than the list itself.
        helper.addAll(new ArrayList<>(files));
        helper.comment = compressingParameters.comment;


        helper.writeArchive();

        // The archive is found by name after writing, and this is null if the folder has no entry
        // with that name.
        return parentFolder.findFile(zipFileName);
    }

    /**
     * For each directory in the list, checks whether every listed file, that directory included,
     * has it as its parent path. Returns the first directory that passes, or null, including for
     * an empty list.
     */
    private static File getMainFolderifContains(List<File> files){
        for(File folder : files){
            if(folder.isDirectory()){
                boolean allInside = true;
                for(File insFile : files){
                    if(!insFile.getParentFile().getPath().equals(folder.getPath())){
                        allInside = false;
                        break;
                    }
                }
                if(allInside){
                    return folder;
                }
            }
        }

        return null;
    }

    /**
     * Returns false only when zip4j reports WRONG_PASSWORD or a message containing "null
     * password". Any other failure is printed, and the method then returns true.
     */
    public static boolean verifyPassword(Context context, DocumentFile zipFile, String password){
        ZipInputStream in = null;
        try {
            if(TextUtils.isEmpty(password)){
                in = new ZipInputStream(DocumentFiles.openInputStream2(context, zipFile));
            }else{
                in = new ZipInputStream(DocumentFiles.openInputStream2(context, zipFile), password.toCharArray());
            }

            // skip directory entries until the first file entry
            while (true) {
                AbstractFileHeader header = in.getNextEntry();
                // Nothing left to read in the entry stops the scan.
                if (in.available() <= 0) {
                    break;
                }

                if(header==null){
                    break;
                }

                if(!header.isDirectory()){
                    break;
                }
            }

            // Reads one byte of the selected entry, so a password problem surfaces as a
            // ZipException either here or in getNextEntry.
            if(in.available()>0){
                in.read();
            }
        } catch (ZipException e) {
            if(e.getType()==ZipException.Type.WRONG_PASSWORD || e.getMessage().contains("null password")){
                if(in!=null){
                    try {
                        in.close();
                    }catch (Exception exx){}
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (in != null) {
                in.close();
            }
        } catch (Exception e1) {
        }

        return true;
    }
}
