/*
 * Reads the system properties at each call, so a property set before a client is built decides
 * which server that client uses. Graph and Drive get a base URL string to build on. Dropbox, whose
 * SDK builds its own URLs, gets a request config whose OkHttp client rewrites the address of every
 * request.
 */
package app.cloudsync;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.google.api.services.drive.Drive;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Addresses of the cloud storage servers the providers talk to. Each is the service's own host
 * unless the system property named beside it points it elsewhere (the tests and the start harness
 * point them at the local replacement in stubs/com/weltenix/cloudstub).
 */
public class CloudServers {

    /** Microsoft Graph, with its version: "smsshare.graph.url" (OneDriveProvider). */
    public static String graphUrl() {
        return System.getProperty("smsshare.graph.url", "https://graph.microsoft.com/v1.0");
    }

    /** Root URL of the Google APIs the Drive client builds its paths on: "smsshare.drive.url". */
    public static String driveRootUrl() {
        return System.getProperty("smsshare.drive.url", Drive.DEFAULT_ROOT_URL);
    }

    /**
     * Request config of the Dropbox client. The SDK always builds https URLs on Dropbox's hosts, so
     * when "smsshare.dropbox.url" is set, its requests go through an OkHttp client that sends each
     * one to that address with the same path and query.
     */
    public static DbxRequestConfig dropboxConfig(String clientIdentifier) {
        final String url = System.getProperty("smsshare.dropbox.url");
        if (url == null) {
            return DbxRequestConfig.newBuilder(clientIdentifier).build();
        }
        // HttpUrl.get throws IllegalArgumentException for a value that is not an http or https
        // URL, so a bad property fails when the config is built.
        final HttpUrl base = HttpUrl.get(url);
        OkHttpClient client = OkHttp3Requestor.defaultOkHttpClientBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        HttpUrl target = base.newBuilder()
                                .encodedPath(base.encodedPath().replaceAll("/$", "") + request.url().encodedPath())
                                .encodedQuery(request.url().encodedQuery())
                                .build();
                        return chain.proceed(request.newBuilder().url(target).build());
                    }
                })
                .build();
        return DbxRequestConfig.newBuilder(clientIdentifier)
                .withHttpRequestor(new OkHttp3Requestor(client))
                .build();
    }
}
