/*
 * Previews a plain-text attachment. It reads up to maxLines + 1 lines into the text field and
 * shows them in the layout inherited from FilePreviewProvider, ellipsized after maxLines. Because
 * the text is kept in a field, it is loaded at most once per provider. Async mode loads on an
 * AsyncTask behind a temporary progress bar, and sync mode loads inline. Subclasses override
 * loadText to supply text from other formats.
 */
package app.attachment.parser;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ids.IdRes;

import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.IOException;

public class TextPreviewProvider  extends FilePreviewProvider {

    /**
     * Static, so changing it affects every text preview.
     */
    public static int maxLines = 25;
    protected String text;

    public static boolean isPlainTextMime(String mime) {
        return !TextUtils.isEmpty(mime) && mime.equalsIgnoreCase("text/plain");
    }

    public static boolean isTxtExtension(String extension) {
        return !TextUtils.isEmpty(extension) && extension.equalsIgnoreCase("txt");
    }

    @Override
    public View createView(boolean async, int width, int height, boolean expanded, PreferencesHelper preferences, final PreviewCallback previewCallback) {
        // Always asks the superclass for the expanded layout, whatever expanded was passed.
        View view = super.createView(async, width, height, true, preferences, previewCallback);
        final View contentView = view.findViewById(IdRes.content);
        final TextView content = view.findViewById(IdRes.txt_content);

        // Async work is needed only when the text has not been loaded yet.
        if(async && text == null) {
            final LinearLayout container = view.findViewById(IdRes.preview_container);
            final ProgressBar progressBar = new ProgressBar(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            container.addView(progressBar);
            progressBar.setLayoutParams(params);

            new AsyncTask<Void,Void,Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    loadText();
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    container.removeView(progressBar);
                    if(TextUtils.isEmpty(text)) {
                        // An empty or failed read is reported with a null exception;
                        // previewCallback must be non-null on this path.
                        previewCallback.onPreviewError(view, null);
                    } else {
                        showText(contentView, content);
                    }
                }
            }.execute();
        } else {
            if(text == null) {
                loadText();
            }
            if(TextUtils.isEmpty(text)) {
                // In synchronous mode an empty text means nothing to show, so the view is
                // discarded.
                return null;
            }
            showText(contentView, content);
        }
        return view;
    }

    protected void loadText() {
        try {
            if(text == null) {
                // One line past maxLines is read so that, when the file is longer,
                // setMaxLines(maxLines) truncates it and the ellipsis appears.
                text = FileUtils2.readTextLines(context, attachment.uri, maxLines + 1);
            }
        } catch (IOException e) {
            // The empty string marks failure and, being non-null, stops later calls from
            // re-reading.
            text = "";
        }
    }

    protected void showText(View contentView, TextView content) {
        content.setText(text);
        content.setMaxLines(maxLines);
        content.setEllipsize(TextUtils.TruncateAt.END);

        content.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
    }
}
