/*
 * Extends the image preview with video sizing and thumbnails read through MediaMetadataRetriever.
 * getAspectRatio reads width, height and rotation metadata and returns 0 on any failure.
 * getThumbnail grabs a frame, turns it into a video thumbnail and optionally narrows it. Its
 * failures surface either as the original FileNotFoundException or as a generic localized preview
 * error. The HTML preview is disabled, and the text preview lists the file name.
 */
package app.attachment.parser;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import app.ids.StringRes;

import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.FileNotFoundException;

public class VideoPreviewProvider extends ImagePreviewProvider {

    @Override
    public String getHtmlPreview(int width, int height, int margin, boolean zoom, String idPrefix, PreferencesHelper preferences) {
        return null;
    }

    @Override
    protected float getAspectRatio() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        float aspectRatio = 0;
        try {
            mmr.setDataSource(context, attachment.uri);
            final int videoWidth;
            final int videoHeight;
            videoWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            final int videoOrientation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            if (videoWidth > 0 && videoHeight > 0) {
                // A quarter-turn rotation swaps the axes, so 1920x1080 at 90 degrees gives
                // 1080/1920 = 0.5625.
                if (videoOrientation == 90 || videoOrientation == 270)
                    aspectRatio = (float) videoHeight / (float) videoWidth;
                else
                    aspectRatio = (float) videoWidth / (float) videoHeight;
            }
        } catch (Exception ex) {
            // A missing metadata key yields null, which makes parseInt throw, so the ratio stays
            // 0.
            ex.printStackTrace();
        } finally {
            try {
                // The retriever is released on every path, and errors from release are ignored.
                mmr.release();
            } catch (Exception ex) {
            }
        }

        return aspectRatio;
    }

    @Override
    public Bitmap getThumbnail(int width, int height, int margin, boolean zoom, PreferencesHelper preferences) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        Exception exception = null;
        Bitmap thumbnail = null;
        try {
            mmr.setDataSource(context, attachment.uri);
            // A negative time asks the retriever for any representative frame rather than one at a
            // set position.
            Bitmap frame = mmr.getFrameAtTime(-1);
            if(frame == null) {
                throw new Exception(context.getString(StringRes.preview_error));
            }

            thumbnail = BitmapUtils.toVideoThumbnail(context, frame);

            // Scaled down only when zoom is set and the thumbnail is wider than requested.
            if(thumbnail.getWidth() > width && zoom) {
                thumbnail = BitmapUtils.scaleToWidth(thumbnail, width, true);
            }

            return BitmapUtils.processThumbnail(thumbnail, true, margin);
        } catch (Exception ex) {
            ex.printStackTrace();

            AppLog.logWarning("could not preview video, url=" + attachment.uri + ", filename=" + attachment.fileName);

            if(thumbnail != null && !thumbnail.isRecycled()) {
                thumbnail.recycle();
            }

            // A FileNotFoundException is kept as is so callers can tell a missing file apart;
            // every other failure becomes the generic preview error.
            if(ex instanceof FileNotFoundException) {
                exception = ex;
            } else {
                exception = new Exception(context.getString(StringRes.preview_error));
            }
        } finally {
            try {
                mmr.release();
            } catch (Exception ex) {
            }
        }

        // Only reached when the catch block above recorded a failure
        throw sneakyThrow(exception);
    }

    @Override
    public String getTextPreview() {
        if(!TextUtils.isEmpty(attachment.fileName)) {
            StringBuilder sb = new StringBuilder();
            // Prefixes the file name with a fixed character pair and a space, and ends with two
            // CRLF line breaks.
            sb.append('\uD83C').append('\uDFAC').append(' ');
            sb.append(attachment.fileName).append("\r\n");
            sb.append("\r\n");
            return sb.toString();
        }
        return null;
    }

    public static boolean isVideoMime(String mime) {
        // Case-sensitive prefix test, so "video/mp4" matches but "Video/mp4" does not.
        return mime.startsWith("video");
    }

    public static boolean isVideoExtension(String extension) {
        if(!TextUtils.isEmpty(extension)) {
            // Exact lower-case matches only, so "MP4" returns false.
            switch (extension) {
                case "avi":
                case "ts":
                case "mp4":
                case "webm":
                    return true;
            }
        }

        return false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
