/*
 * Replacement, on this machine, for the app's theme servers that can't be had here: the theme
 * gallery (list, files), theme upload with its name check and download count, and the online
 * background patterns. One HTTP server on the address given to start() serves, below that URL's
 * path, real files from a folder of this machine:
 *   GET  themes/json                          -> [{name,author,fileName,previewFileName,themeId}..]
 *   GET  themes/check_exists?themeName=&themeId= -> {"exists":0 new | 1 this id published | 2 name taken}
 *   POST themes/upload  (multipart: files[] .gt3 + JPEG preview, themeName, themeId, themeAuthor)
 *                                             -> {"result":"ok"} or {"errorCode":n}
 *   POST themes/add_download  themeId         -> {"downloads":n}
 *   GET  files/uploads/{file}                 -> an uploaded theme or preview
 *   GET  patterns/json                        -> [{patternId,patternName,keywords,thumbnailUrl}..]
 *                                                for each image in {folder}/patterns
 *   GET  patterns/files/{file}                -> that image
 *   POST patterns/add_download  patternId     -> {"downloads":n}
 * The gallery index is {folder}/themes.json. The app reaches it through util.ServerUrls, whose
 * system properties setSystemProperties() sets (smsshare.themes.url, smsshare.themelist.url,
 * smsshare.uploads.url, smsshare.patterns.url). The start harness or a test starts it.
 */
package com.weltenix.themestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the theme gallery from themes.json, stores each upload under uploads by its theme id, and
 * lists the images in the patterns folder. Every request runs one at a time through the
 * synchronized handle, so reads and writes of the index never interleave. Theme download counts
 * are kept in themes.json, while pattern counts live only in memory and start again from 1 with
 * each new server.
 */
public class ThemeServer {
    private final File folder;
    private final File uploads;
    private final File patterns;
    private final File index;
    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, Integer> patternDownloads = new HashMap<>();

    /**
     * Listens on the host and port of baseUrl (port 0 picks a free one; baseUrl() tells which) and
     * keeps its files in folder.
     */
    public static ThemeServer start(String baseUrl, File folder) throws IOException {
        return new ThemeServer(URI.create(baseUrl), folder);
    }

    private ThemeServer(URI uri, File folder) throws IOException {
        this.folder = folder;
        this.uploads = new File(folder, "uploads");
        this.patterns = new File(folder, "patterns");
        this.index = new File(folder, "themes.json");
        uploads.mkdirs();
        patterns.mkdirs();
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        if (!path.endsWith("/")) path += "/";
        final String root = path;
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), Math.max(uri.getPort(), 0)), 0);
        server.createContext(root, exchange -> {
            try {
                handle(exchange, exchange.getRequestURI().getPath().substring(root.length()));
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        baseUrl = "http://" + uri.getHost() + ":" + server.getAddress().getPort() + root;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Points util.ServerUrls (read when that class loads) at this server. */
    public void setSystemProperties() {
        System.setProperty("smsshare.themes.url", baseUrl + "themes");
        System.setProperty("smsshare.themelist.url", baseUrl + "themes/json");
        System.setProperty("smsshare.uploads.url", baseUrl + "files/uploads");
        System.setProperty("smsshare.patterns.url", baseUrl + "patterns");
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex, String route) throws IOException, JSONException {
        String method = ex.getRequestMethod();
        if (method.equals("GET") && route.equals("themes/json")) {
            sendJson(ex, 200, readIndex().toString());
        } else if (method.equals("GET") && route.equals("themes/check_exists")) {
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            int exists = 0;
            JSONArray themes = readIndex();
            for (int i = 0; i < themes.length(); i++) {
                JSONObject t = themes.getJSONObject(i);
                if (t.getString("themeId").equals(q.get("themeId"))) {
                    exists = 1;
                    break;
                }
                if (t.getString("name").equalsIgnoreCase(String.valueOf(q.get("themeName")))) {
                    exists = 2;
                }
            }
            sendJson(ex, 200, new JSONObject().put("exists", exists).toString());
        } else if (method.equals("POST") && route.equals("themes/upload")) {
            upload(ex);
        } else if (method.equals("POST") && route.equals("themes/add_download")) {
            String id = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).get("themeId");
            JSONArray themes = readIndex();
            for (int i = 0; i < themes.length(); i++) {
                JSONObject t = themes.getJSONObject(i);
                if (t.getString("themeId").equals(id)) {
                    t.put("downloads", t.optInt("downloads") + 1);
                    writeIndex(themes);
                    sendJson(ex, 200, new JSONObject().put("downloads", t.getInt("downloads")).toString());
                    return;
                }
            }
            sendJson(ex, 404, new JSONObject().put("error", "unknown theme").toString());
        } else if (method.equals("GET") && route.startsWith("files/uploads/")) {
            sendFile(ex, new File(uploads, route.substring("files/uploads/".length())));
        } else if (method.equals("GET") && route.equals("patterns/json")) {
            JSONArray list = new JSONArray();
            String[] names = patterns.list();
            Arrays.sort(names);
            for (String name : names) {
                int dot = name.lastIndexOf('.');
                list.put(new JSONObject()
                        .put("patternId", name)
                        .put("patternName", dot > 0 ? name.substring(0, dot) : name)
                        .put("keywords", "")
                        .put("thumbnailUrl", baseUrl + "patterns/files/" + name));
            }
            sendJson(ex, 200, list.toString());
        } else if (method.equals("GET") && route.startsWith("patterns/files/")) {
            sendFile(ex, new File(patterns, route.substring("patterns/files/".length())));
        } else if (method.equals("POST") && route.equals("patterns/add_download")) {
            String id = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).get("patternId");
            int n = patternDownloads.containsKey(id) ? patternDownloads.get(id) + 1 : 1;
            patternDownloads.put(id, n);
            sendJson(ex, 200, new JSONObject().put("downloads", n).toString());
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Stores the .gt3 part as {themeId}.gt3 and the image part as {themeId}.jpg, then lists it. */
    private void upload(HttpExchange ex) throws IOException, JSONException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            sendJson(ex, 400, new JSONObject().put("errorCode", 1).toString());
            return;
        }
        Map<String, String> fields = new HashMap<>();
        byte[] theme = null;
        byte[] preview = null;
        for (Part part : Part.split(readAll(ex.getRequestBody()), type.substring(b + 9).replace("\"", ""))) {
            if (part.fileName == null) {
                fields.put(part.name, new String(part.body, StandardCharsets.UTF_8));
            } else if (part.contentType != null && part.contentType.startsWith("image/")) {
                preview = part.body;
            } else {
                theme = part.body;
            }
        }
        String id = fields.get("themeId");
        if (theme == null || id == null || fields.get("themeName") == null || !id.matches("[A-Za-z0-9_-]+")) {
            sendJson(ex, 400, new JSONObject().put("errorCode", 2).toString());
            return;
        }
        Files.write(new File(uploads, id + ".gt3").toPath(), theme);
        if (preview != null) {
            Files.write(new File(uploads, id + ".jpg").toPath(), preview);
        }
        JSONArray themes = readIndex();
        themes.put(new JSONObject()
                .put("name", fields.get("themeName"))
                .put("author", String.valueOf(fields.get("themeAuthor")))
                .put("fileName", id + ".gt3")
                .put("previewFileName", id + ".jpg")
                .put("themeId", id)
                .put("downloads", 0));
        writeIndex(themes);
        sendJson(ex, 200, new JSONObject().put("result", "ok").toString());
    }

    private JSONArray readIndex() throws IOException, JSONException {
        if (!index.exists()) return new JSONArray();
        return new JSONArray(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));
    }

    private void writeIndex(JSONArray themes) throws IOException {
        Files.write(index.toPath(), themes.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (form == null) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        return out.toByteArray();
    }

    static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile() || file.getName().startsWith(".")) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        String name;
        String fileName;
        String contentType;
        byte[] body;

        static java.util.List<Part> split(byte[] body, String boundary) {
            java.util.List<Part> parts = new java.util.ArrayList<>();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                Part part = new Part();
                for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        part.name = attribute(line, "name");
                        part.fileName = attribute(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                part.body = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                parts.add(part);
                pos = next;
            }
            return parts;
        }

        private static String attribute(String header, String key) {
            int i = header.indexOf("; " + key + "=\"");
            if (i < 0) return null;
            int from = i + key.length() + 4;
            return header.substring(from, header.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
