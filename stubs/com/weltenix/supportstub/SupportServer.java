/*
 * Replacement, on this machine, for the two support servers that can't be had here: the help
 * center (Zendesk Help Center API) and the support chat (Freshchat). One HTTP server on the
 * address of the setting the app reads (SmsShareFeatures: system property "smsshare.support.url",
 * by default http://localhost:8090/) serves, below that URL's path:
 *   GET  api/v2/help_center/sections/{sectionId}/articles.json -> {"articles":[{id,section_id,title,body}..]}
 *   GET  api/v2/help_center/articles/{articleId}.json          -> {"article":{..}} or 404
 *   POST api/chat/messages  {"tag","message","user":{"first_name","email"},"properties":{..}}
 *                                                              -> 201 {"message":{id,..}}
 *   GET  api/chat/messages                                     -> {"messages":[..]}
 * from a HelpCenterStore and a SupportChatStore. The start harness or a test starts it.
 */
package com.weltenix.supportstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves help-center articles from a HelpCenterStore and chat messages to and from a
 * SupportChatStore on one HTTP server. Each request is routed by its method and by the path below
 * the base URL. Any exception becomes a 500 reply that carries the error text as JSON.
 */
public class SupportServer {
    private static final Pattern SECTION_ARTICLES = Pattern.compile("api/v2/help_center/sections/(\\d+)/articles\\.json");
    private static final Pattern ARTICLE = Pattern.compile("api/v2/help_center/articles/(\\d+)\\.json");
    private static final String CHAT_MESSAGES = "api/chat/messages";

    private final HelpCenterStore helpCenter;
    private final SupportChatStore chat;
    private final HttpServer server;
    private final String baseUrl;

    /**
     * Listens on the host and port of baseUrl (port 0 picks a free one; baseUrl() tells which).
     */
    public static SupportServer start(String baseUrl, HelpCenterStore helpCenter, SupportChatStore chat) throws IOException {
        return new SupportServer(URI.create(baseUrl), helpCenter, chat);
    }

    private SupportServer(URI uri, HelpCenterStore helpCenter, SupportChatStore chat) throws IOException {
        this.helpCenter = helpCenter;
        this.chat = chat;
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        if (!path.endsWith("/")) path += "/";
        final String root = path;
        // Serves plain HTTP whatever the scheme of baseUrl, unlike the help-center and chat
        // services, which are reached over HTTPS; the scheme is only copied into baseUrl().
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), Math.max(uri.getPort(), 0)), 0);
        server.createContext(root, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange, exchange.getRequestURI().getPath().substring(root.length()));
                } catch (Exception e) {
                    try {
                        send(exchange, 500, new JSONObject().put("error", String.valueOf(e)));
                    } catch (JSONException e2) {
                        exchange.sendResponseHeaders(500, -1);
                        exchange.close();
                    }
                }
            }
        });
        server.start();
        baseUrl = uri.getScheme() + "://" + uri.getHost() + ":" + server.getAddress().getPort() + root;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange, String path) throws Exception {
        String method = exchange.getRequestMethod();
        Matcher matcher;
        if ("GET".equals(method) && (matcher = SECTION_ARTICLES.matcher(path)).matches()) {
            send(exchange, 200, helpCenter.sectionArticles(Long.parseLong(matcher.group(1))));
        } else if ("GET".equals(method) && (matcher = ARTICLE.matcher(path)).matches()) {
            JSONObject article = helpCenter.article(Long.parseLong(matcher.group(1)));
            send(exchange, article == null ? 404 : 200, article == null ? new JSONObject().put("error", "RecordNotFound") : article);
        } else if (CHAT_MESSAGES.equals(path) && "POST".equals(method)) {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            JSONObject user = body.optJSONObject("user");
            JSONObject props = body.optJSONObject("properties");
            Map<String, String> properties = new HashMap<>();
            if (props != null) {
                for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    properties.put(key, props.getString(key));
                }
            }
            SupportChatStore.Message message;
            try {
                message = chat.receive(body.optString("tag", null), body.optString("message", null),
                        user == null ? null : user.optString("first_name", null),
                        user == null ? null : user.optString("email", null), properties);
            } catch (IllegalArgumentException e) {
                send(exchange, 400, new JSONObject().put("error", e.getMessage()));
                return;
            }
            send(exchange, 201, new JSONObject().put("message", message.toJson()));
        } else if (CHAT_MESSAGES.equals(path) && "GET".equals(method)) {
            send(exchange, 200, chat.toJson());
        } else {
            send(exchange, 404, new JSONObject().put("error", "no such path: " + path));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
