/*
 * Renders font preview bitmaps for Picasso from "fontpreview" URIs, which carry the family as
 * host, text size as port and sample text as path. The default-font label is drawn with the
 * bundled Roboto asset. Any other family is looked up on a CSS endpoint limited to the sample
 * text; the first url(...) in the reply is downloaded to a temporary cache file, drawn and then
 * deleted.
 */
package app.fonts;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.util.ServerUrls;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import app.ids.IdGroupThree;

import java.io.File;
import java.util.List;

public class FontRequestHandler extends RequestHandler {
    private final Context context;

    // Constructor
    public FontRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // Check if the request uses our custom scheme
        return "fontpreview".equals(data.uri.getScheme());
    }

    @Nullable
    @Override
    public Result load(Request request, int networkPolicy) {
        try {
            final String fontFamily = request.uri.getHost();
            String textToRender = request.uri.getPath().substring(1);
            int textSize = request.uri.getPort();

            if (fontFamily.equals(context.getString(IdGroupThree.default_font)))
            {
                Bitmap bitmap = SmsShareUtils.createTextBitmapFromAsset(context, textToRender, textSize, "roboto_regular.ttf");
                return new Result(bitmap, Picasso.LoadedFrom.DISK);
            }
            else {
                String GOOGLE_FONTS_URL = ServerUrls.fontsCssUrl + "?family=" + fontFamily + "&text=" + textToRender;

                okhttp3.Request googleFontsRequest = new okhttp3.Request.Builder()
                        .url(GOOGLE_FONTS_URL)
                        .get()
                        .build();
                String cssResponse = App.getHttpClient(context).newCall(googleFontsRequest).execute().body().string();
                // Only the first url(...) found in the CSS is used, even if several are listed.
                List<String> fontUrls = SmsShareUtils.splitBetween(cssResponse, "url(", ")");
                if (fontUrls.size() > 0)
                {
                    String fontUrl = fontUrls.get(0);
                    File fontFile = File.createTempFile("googlefont", "", context.getCacheDir());
                    SmsShareUtils.downloadToFile(context, fontUrl, fontFile);

                    Bitmap bitmap = SmsShareUtils.createTextBitmapFromFile(context, textToRender, textSize, fontFile);
                    fontFile.delete();
                    return new Result(bitmap, Picasso.LoadedFrom.NETWORK);
                }
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }

        // This is reached only when the CSS contained no url(...), and it yields no bitmap.
        return null;
    }

    // Rethrows the given exception unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
