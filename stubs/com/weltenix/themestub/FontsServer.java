/*
 * Replacement, on this machine, for the web font service that can't be had here (the Google Fonts
 * developer list and its CSS API). One HTTP server on the address given to start() serves, below
 * that URL's path, the TrueType fonts of a folder of this machine (e.g. /usr/share/fonts/...):
 *   GET webfonts/v1/webfonts                -> {"items":[{family,category,subsets,files:{regular}}..]}
 *   GET css2?family={family}&text={text}    -> an @font-face rule whose url(...) is the font file
 *   GET fonts/{file}                        -> the font file
 * Each family is read from its font file; its regular face is the file whose font name is the
 * family name. The app reaches it through util.ServerUrls, whose system properties
 * setSystemProperties() sets (smsshare.webfonts.url, smsshare.fontscss.url).
 */
package com.weltenix.themestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class FontsServer {
    private final File folder;
    private final HttpServer server;
    private final String baseUrl;
    /** family -> file of its regular face */
    private final Map<String, File> families = new LinkedHashMap<>();

    public static FontsServer start(String baseUrl, File fontFolder) throws IOException {
        return new FontsServer(URI.create(baseUrl), fontFolder);
    }

    private FontsServer(URI uri, File folder) throws IOException {
        this.folder = folder;
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".ttf"));
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                try {
                    Font font = Font.createFont(Font.TRUETYPE_FONT, f);
                    String family = font.getFamily();
                    if (font.getFontName().equals(family) || !families.containsKey(family)) {
                        if (!families.containsKey(family) || font.getFontName().equals(family)) {
                            families.put(family, f);
                        }
                    }
                } catch (Exception e) {
                    // not a readable TrueType font: not listed
                }
            }
        }
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        if (!path.endsWith("/")) path += "/";
        final String root = path;
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), Math.max(uri.getPort(), 0)), 0);
        server.createContext(root, exchange -> {
            try {
                handle(exchange, exchange.getRequestURI().getPath().substring(root.length()));
            } catch (Exception e) {
                ThemeServer.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        baseUrl = "http://" + uri.getHost() + ":" + server.getAddress().getPort() + root;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void setSystemProperties() {
        System.setProperty("smsshare.webfonts.url", baseUrl + "webfonts/v1/webfonts?sort=popularity");
        System.setProperty("smsshare.fontscss.url", baseUrl + "css2");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex, String route) throws IOException, JSONException {
        if (route.equals("webfonts/v1/webfonts")) {
            JSONArray items = new JSONArray();
            for (Map.Entry<String, File> e : families.entrySet()) {
                String family = e.getKey();
                String category = family.contains("Mono") ? "monospace" : family.contains("Serif") ? "serif" : "sans-serif";
                items.put(new JSONObject()
                        .put("family", family)
                        .put("category", category)
                        .put("subsets", new JSONArray().put("latin"))
                        .put("files", new JSONObject().put("regular", baseUrl + "fonts/" + e.getValue().getName())));
            }
            ThemeServer.sendJson(ex, 200, new JSONObject().put("kind", "webfonts#webfontList").put("items", items).toString());
        } else if (route.equals("css2")) {
            String family = null;
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("family=")) family = URLDecoder.decode(pair.substring(7), "UTF-8").replace('+', ' ');
            }
            File file = family == null ? null : families.get(family);
            if (file == null) {
                ThemeServer.send(ex, 400, "text/plain", "unknown family".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String css = "@font-face {\n  font-family: '" + family + "';\n  font-style: normal;\n  font-weight: 400;\n  src: url("
                    + baseUrl + "fonts/" + file.getName() + ") format('truetype');\n}\n";
            ThemeServer.send(ex, 200, "text/css; charset=utf-8", css.getBytes(StandardCharsets.UTF_8));
        } else if (route.startsWith("fonts/")) {
            ThemeServer.sendFile(ex, new File(folder, route.substring("fonts/".length())));
        } else {
            ThemeServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
