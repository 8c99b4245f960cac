/*
 * Shows audio attachments as a waveform view with the file's type icon and a duration label, and
 * also as a one-line text summary. createView inflates and measures the layout, then loads the
 * waveform either in the background when expanded or synchronously when collapsed. getThumbnail
 * renders that collapsed view to a bitmap. getTextPreview reads the duration from media metadata
 * and formats it through formatDuration. setContext and setAttachment must be called before any of
 * these, as the factory does.
 */
package app.attachment.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.filter.FileStatListener;
import app.ids.IdRes;
import app.ids.LayoutRes;

import com.aditya.filebrowser.fileoperations.FileResolution;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.widgets.waveform.AudioWaveView;

public class AudioParser implements PreviewProvider {

    private static final String[] EXTENSIONS = {"ogg", "flac", "mp3", "aac", "wav", "opus"};

    private Attachment attachment;
    private Context context;
    private int durationSeconds;

    /**
     * Accepts any type that ends in one of the listed subtypes, so application/ogg counts, plus
     * anything that starts with audio. mime must not be null; the factory passes an empty string
     * instead.
     */
    public static boolean isAudioType(String mime) {
        for (String s : EXTENSIONS) {
            if(mime.endsWith("/" + s)) return true;
        }

        return mime.startsWith("audio");
    }

    public static boolean isAudioExtension(String ext) {
        for (String s : EXTENSIONS) {
            if (s.equalsIgnoreCase(ext)) return true;
        }

        return false;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }


    /**
     * Stores the raw METADATA_KEY_DURATION value, which Android reports in milliseconds, in
     * durationSeconds. With no attachment or uri the field keeps its earlier value, which is zero
     * at first.
     */
    private void loadDuration(){
        if(attachment == null || attachment.uri == null) return;

        MediaMetadataRetriever t = new MediaMetadataRetriever();
        t.setDataSource(context, attachment.uri);
        String s = t.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if(s != null){
            durationSeconds = Integer.parseInt(s);
        }

    }

    // input is in microseconds
    private String formatDuration(long durationMill){

        float durationSeconds = (float) durationMill / 1000000.f;

        // Values under one second keep three decimal places after a 00: prefix. Otherwise
        // 83,000,000 gives 83 s, shown as 01:23, and 3,723,000,000 gives 62 minutes, which becomes
        // 01:02:03.
        if (durationSeconds < 1.f) {
            return "00:" + String.format("%02.3f", durationSeconds);
        }

        int minutes = (int) (durationSeconds / 60.0f);
        int seconds = (int) durationSeconds % 60;

        if(minutes < 60) {
            return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        }

        int hours = (int) ((float) minutes / 60.0f);
        minutes = minutes % 60;

        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" +
                String.format("%02d", seconds);
    }

    @Override
    public Bitmap getThumbnail(int maxWidth, int maxHeight, int priority, boolean expanded, PreferencesHelper preferencesHelper) {

        // Always builds the collapsed, synchronous view whatever expanded is, and passes no
        // callback, so waveform load errors are dropped here.
        View v = createView(false, maxWidth, maxHeight, true, preferencesHelper, null);
        if(v == null) return null;
        return BitmapUtils.renderView(v, maxWidth, priority, false);
    }

    @Override
    public String getHtmlPreview(int maxWidth, int maxHeight, int priority, boolean expanded, String cachePath, PreferencesHelper preferencesHelper) {
        return null;
    }

    @Override
    public boolean canPreview(Attachment attachment) {
        return false;
    }

    @Override
    public View createView(boolean expanded, int maxWidth, int maxHeight, boolean forThumbnail, PreferencesHelper preferencesHelper, PreviewCallback callback) {

        View v = View.inflate(context, LayoutRes.remote_video, null);
        AudioWaveView waveView = v.findViewById(IdRes.wave_view);
        TextView duration = v.findViewById(IdRes.duration);
        ImageView typeImg = v.findViewById(IdRes.img_type);

        typeImg.setImageResource(FileResolution.getFileIcon(attachment.fileName));

        int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth,  View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED);
        // Measuring at the exact maxWidth with unbounded height before layout gives the wave view
        // a measured width. The mark count and the sync sample width below depend on it.
        v.measure(widthSpec, heightSpec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        float delta = expanded ? SmsShareUtils.dpToPx(10, context) : 10;
        // With a 300-pixel wave view and 10 dp converting to 20 px, this gives 15 marks. Only the
        // expanded path uses the count.
        int marks = Math.round((float) waveView.getMeasuredWidth() / delta);

        // The listener is attached before loading starts, so the stat callback can fill the
        // duration label once the wave view has read the file.
        waveView.setOnFileStatLoadListener(new FileStatListener() {
            @Override
            public void onWaveformLoaded() {
                // PreviewCallback only reports failures, so a loaded wave needs no call.
            }

            @Override
            public void onFileStatLoaded() {
                long dur = waveView.getDuration();
                if(dur > 999) duration.setText(formatDuration(dur));
                else duration.setText("");
            }
        });

        if(expanded)
            waveView.loadWaveform(context, attachment.uri, marks, 19);
        else {
            try {
                // The collapsed load blocks and samples 30% of the measured width, for example 90
                // for 300 pixels. A failure is reported only when a callback is given, and the
                // view is returned either way.
                waveView.loadWaveformSync(context, attachment.uri, (int) (waveView.getMeasuredWidth() * 0.3f), null);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onPreviewError(v, e);
                }
            }
        }

        return v;
    }

    @Override
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public LinearLayout.LayoutParams getLayoutParams(int maxWidth, int maxHeight, boolean expanded, PreferencesHelper preferencesHelper) {
        return null;
    }

    @Override
    public DocumentFile resolveDocumentFile(DocumentFile document, PreferencesHelper preferencesHelper) {
        return null;
    }

    @Override
    public String getTextPreview() {
        if(!TextUtils.isEmpty(attachment.fileName)){
            loadDuration();
            // loadDuration runs on every call. The millisecond value times 1000 gives the
            // microseconds formatDuration expects, and a zero duration is left out.
            return "\uD83D\uDD0A " + attachment.fileName + (durationSeconds > 0 ? " " + formatDuration(durationSeconds * 1000L) : "") + "\r\n\r\n";
        }

        return null;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
