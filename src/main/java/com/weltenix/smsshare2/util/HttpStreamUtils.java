/*
 * Performs a blocking GET on the app's shared OkHttp client and hands back the body stream,
 * throwing instead when the response is not usable.
 */
package com.weltenix.smsshare2.util;

import android.net.Uri;

import com.weltenix.smsshare2.App;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Opens http(s) content through the app's shared OkHttp client.
 */
public class HttpStreamUtils {

    /**
     * The caller closes the stream, which also releases the response. A status other than 2xx
     * throws IOException.
     */
    public static InputStream openStream(Uri uri) throws IOException {
        Request request = new Request.Builder().url(uri.toString()).build();
        Response response = App.getHttpClient(App.getAppContext()).newCall(request).execute();
        ResponseBody body = response.body();
        // On failure the response is closed before throwing, so its connection is released even
        // though no stream reaches the caller.
        if (!response.isSuccessful() || body == null) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + uri);
        }
        return body.byteStream();
    }
}
