/*
 * Stand-in for the Zendesk Support SDK 1.x (com.zendesk.sdk.network.HelpCenterProvider), which no
 * registry serves. It reads the help center over the Help Center API's paths below the URL given
 * to ZendeskConfig.init:
 *   {url}/api/v2/help_center/sections/{sectionId}/articles.json  -> {"articles":[{id,title,body}...]}
 *   {url}/api/v2/help_center/articles/{articleId}.json           -> {"article":{id,title,body}}
 * The URL may name a help-center server on this machine or a local folder (file:). Requests run on
 * a background thread; callbacks come on the main thread.
 */
package com.zendesk.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HelpCenterProvider {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final String baseUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HelpCenterProvider(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void getArticles(final Long sectionId, final ZendeskCallback<List<Article>> callback) {
        load("/api/v2/help_center/sections/" + sectionId + "/articles.json", callback, new Parser<List<Article>>() {
            @Override
            public List<Article> parse(JSONObject json) throws Exception {
                JSONArray array = json.getJSONArray("articles");
                List<Article> articles = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    articles.add(toArticle(array.getJSONObject(i)));
                }
                return articles;
            }
        });
    }

    public void getArticle(final Long articleId, final ZendeskCallback<Article> callback) {
        load("/api/v2/help_center/articles/" + articleId + ".json", callback, new Parser<Article>() {
            @Override
            public Article parse(JSONObject json) throws Exception {
                return toArticle(json.getJSONObject("article"));
            }
        });
    }

    private interface Parser<T> {
        T parse(JSONObject json) throws Exception;
    }

    private static Article toArticle(JSONObject json) {
        return new Article(json.optLong("id"), json.optString("title"), json.optString("body"));
    }

    /**
     * Each request is a plain GET with no authentication, whereas the SDK sends help-center
     * requests signed with the app's credentials and the identity set on ZendeskConfig.
     */
    private <T> void load(final String path, final ZendeskCallback<T> callback, final Parser<T> parser) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (baseUrl == null || baseUrl.isEmpty()) throw new IllegalStateException("no help-center URL: ZendeskConfig.init was not called");
                    String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
                    final T result = parser.parse(new JSONObject(read(new URL(base + path))));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new ErrorResponse() {
                                @Override
                                public String getReason() {
                                    return String.valueOf(e);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private static String read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
