/*
 * Replacement, on this machine, for the three cloud storage servers that can't be had here:
 * Dropbox (API v2), Google Drive (API v3) and OneDrive (Microsoft Graph v1.0). One HTTP server on
 * 127.0.0.1 keeps each service's folders and files in a folder of its own below the store folder
 * (dropbox/, drive/, onedrive/) and answers the calls the served clients make there:
 *   Dropbox, below dropboxUrl() (the app's setting "smsshare.dropbox.url"), for dropbox-core-sdk:
 *     POST 2/users/get_current_account, 2/files/create_folder_v2, 2/files/list_folder,
 *     2/files/delete_v2, 2/files/upload (Dropbox-API-Arg header, file in the body);
 *   Drive, below driveUrl() (the Drive client's root URL, setting "smsshare.drive.url"), for
 *   google-api-services-drive: GET drive/v3/about, GET drive/v3/files?q= ('id' in parents,
 *   name = '..', mimeType = '..', trashed = false), POST drive/v3/files (folders),
 *   DELETE/PATCH drive/v3/files/{id} (delete, trash), and the resumable media upload
 *   (POST /upload/drive/v3/files?uploadType=resumable on the same host, then PUT the bytes with
 *   Content-Range to the URL it gives);
 *   Graph, below graphUrl() (setting "smsshare.graph.url"), for OneDriveProvider's OkHttp calls:
 *     GET me, me/photos/48x48/$value, me/drive/root/children, me/drive/items/{id}/children,
 *     me/drive/root:/{path}, me/drive/items/{id}; POST .../children (folders, with or without
 *     conflictBehavior rename), DELETE me/drive/items/{id}, POST
 *     me/drive/{root|items/{id}}:/{name}:/createUploadSession and PUT to the upload URL it gives.
 * Every API call needs an "Authorization: Bearer" token (the sign-in stand-ins hand out local
 * ones); the one account is the local user. Ids are the item's path in its store, Base64-coded.
 * A test or the start harness starts it and points the app's settings at it (useForApp).
 */
package com.weltenix.cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class CloudStubServer {
    public static final String LOCAL_USER = "local.user@localhost";
    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";

    private final File store;
    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, Upload> uploads = new HashMap<>();

    /** One upload in progress: where the file goes and the bytes received so far. */
    private static class Upload {
        File target;
        boolean rename;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    public static CloudStubServer start(File storeDir) throws IOException {
        return new CloudStubServer(storeDir);
    }

    private CloudStubServer(File storeDir) throws IOException {
        store = storeDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
                }
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String dropboxUrl() {
        return baseUrl + "/dropbox";
    }

    public String driveUrl() {
        return baseUrl + "/drive/";
    }

    public String graphUrl() {
        return baseUrl + "/graph/v1.0";
    }

    /** Points the app's settings (app.cloudsync.CloudServers) at this server. */
    public void useForApp() {
        System.setProperty("smsshare.dropbox.url", dropboxUrl());
        System.setProperty("smsshare.drive.url", driveUrl());
        System.setProperty("smsshare.graph.url", graphUrl());
    }

    /** The folder that holds one service's files: "dropbox", "drive" or "onedrive". */
    public File storeOf(String service) {
        return new File(store, service);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        String method = ex.getRequestMethod();
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) method = override;
        // Upload-session URLs are served before the token check, so the PUTs that carry an
        // upload's bytes need no Authorization header, as with the uploadUrl that Graph hands out.
        if (path.startsWith("/graph/upload/")) {
            graphUploadChunk(ex, path.substring("/graph/upload/".length()));
            return;
        }
        if (path.startsWith("/drive/upload/session/")) {
            driveUploadChunk(ex, path.substring("/drive/upload/session/".length()));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Any non-empty bearer token passes, and every token stands for the one local account,
        // whereas the real services check each token and the account it belongs to.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length()) {
            send(ex, 401, "{\"error\":{\"code\":\"InvalidAuthenticationToken\",\"message\":\"no access token\"}}");
            return;
        }
        if (path.startsWith("/dropbox/")) {
            dropbox(ex, path.substring("/dropbox".length()));
        } else if (path.startsWith("/drive/")) {
            drive(ex, method, path.substring("/drive".length()));
        } else if (path.startsWith("/upload/drive/")) {
            // the Drive client sends media uploads to /upload/... on the root URL's host
            drive(ex, method, path);
        } else if (path.startsWith("/graph/v1.0/")) {
            graph(ex, method, path.substring("/graph/v1.0".length()));
        } else {
            send(ex, 404, "{}");
        }
    }

    // ---------------------------------------------------------------- store

    private static String idOf(String relPath) {
        // An id is the item's own path, so it changes when the item is renamed or moved, unlike
        // the ids of Dropbox, Drive and OneDrive, which stay with the item.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(relPath.getBytes(StandardCharsets.UTF_8));
    }

    private static String pathOfId(String id) {
        return new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
    }

    /** The file at a slash-separated path inside a service's store; refuses paths that leave it. */
    private File fileAt(String service, String relPath) throws IOException {
        File root = storeOf(service);
        root.mkdirs();
        File f = new File(root, relPath.replaceAll("^/+", ""));
        if (!f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            throw new IOException("outside the store: " + relPath);
        }
        return f;
    }

    private String relPath(String service, File f) throws IOException {
        String root = storeOf(service).getCanonicalPath();
        String p = f.getCanonicalPath().substring(root.length()).replace(File.separatorChar, '/');
        return p.isEmpty() ? "/" : p;
    }

    /** A name that is free in the folder: "name (1).ext", "name (2).ext" ... */
    private static File freeName(File f) {
        if (!f.exists()) return f;
        String name = f.getName();
        int dot = f.isDirectory() ? -1 : name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            File candidate = new File(f.getParentFile(), stem + " (" + i + ")" + ext);
            if (!candidate.exists()) return candidate;
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteTree(c);
        }
        f.delete();
    }

    private static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    // ---------------------------------------------------------------- Dropbox

    private JSONObject dropboxMeta(File f) throws IOException, JSONException {
        String p = relPath("dropbox", f);
        JSONObject m = new JSONObject()
                .put(".tag", f.isDirectory() ? "folder" : "file")
                .put("name", f.getName())
                .put("id", "id:" + idOf(p))
                .put("path_lower", p.toLowerCase(Locale.ROOT))
                .put("path_display", p);
        if (!f.isDirectory()) {
            m.put("client_modified", iso(f.lastModified()))
                    .put("server_modified", iso(f.lastModified()))
                    .put("rev", String.format(Locale.ROOT, "%016x", f.lastModified()))
                    .put("size", f.length())
                    .put("is_downloadable", true);
        }
        return m;
    }

    /**
     * Lookups follow the host file system's rules on letter case, whereas Dropbox matches paths
     * without regard to case.
     */
    private File dropboxPath(String path) throws IOException {
        if (path.startsWith("id:")) path = pathOfId(path.substring(3));
        return fileAt("dropbox", path);
    }

    private void dropboxError(HttpExchange ex, String summary, JSONObject error) throws IOException, JSONException {
        send(ex, 409, new JSONObject().put("error_summary", summary).put("error", error).toString());
    }

    private void dropbox(HttpExchange ex, String route) throws Exception {
        if (route.equals("/2/files/upload")) {
            JSONObject arg = new JSONObject(ex.getRequestHeaders().getFirst("Dropbox-API-Arg"));
            byte[] data = readBody(ex);
            File f = dropboxPath(arg.getString("path"));
            // The upload's "mode" argument is never read: an existing file always gives a conflict
            // unless autorename is set, so "overwrite" does not replace a file here as it does on
            // Dropbox.
            if (f.exists()) {
                if (!arg.optBoolean("autorename")) {
                    dropboxError(ex, "path/conflict/file/", new JSONObject().put(".tag", "path")
                            .put("reason", new JSONObject().put(".tag", "conflict").put("conflict", new JSONObject().put(".tag", "file")))
                            .put("upload_session_id", ""));
                    return;
                }
                f = freeName(f);
            }
            f.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(f)) {
                out.write(data);
            }
            send(ex, 200, dropboxMeta(f).toString());
            return;
        }
        // Calls without an argument send "null" or nothing.
        String body = new String(readBody(ex), StandardCharsets.UTF_8).trim();
        JSONObject arg = new JSONObject(body.isEmpty() || body.equals("null") ? "{}" : body);
        switch (route) {
            case "/2/users/get_current_account":
                send(ex, 200, new JSONObject()
                        .put("account_id", "dbid:" + String.format(Locale.ROOT, "%-35s", "local-user").replace(' ', '0'))
                        .put("name", new JSONObject().put("given_name", "Local").put("surname", "User")
                                .put("familiar_name", "Local").put("display_name", "Local User").put("abbreviated_name", "LU"))
                        .put("email", LOCAL_USER)
                        .put("email_verified", true)
                        .put("disabled", false)
                        .put("locale", "en")
                        .put("referral_link", dropboxUrl() + "/referrals")
                        .put("is_paired", false)
                        .put("account_type", new JSONObject().put(".tag", "basic"))
                        .put("root_info", new JSONObject().put(".tag", "user").put("root_namespace_id", "1").put("home_namespace_id", "1"))
                        .toString());
                return;
            case "/2/files/create_folder_v2": {
                File f = dropboxPath(arg.getString("path"));
                if (f.exists()) {
                    if (!arg.optBoolean("autorename")) {
                        dropboxError(ex, "path/conflict/folder/", new JSONObject().put(".tag", "path")
                                .put("path", new JSONObject().put(".tag", "conflict").put("conflict", new JSONObject().put(".tag", "folder"))));
                        return;
                    }
                    f = freeName(f);
                }
                f.mkdirs();
                send(ex, 200, new JSONObject().put("metadata", dropboxMeta(f)).toString());
                return;
            }
            case "/2/files/list_folder": {
                File dir = dropboxPath(arg.optString("path", ""));
                if (!dir.isDirectory()) {
                    dropboxError(ex, "path/not_found/", new JSONObject().put(".tag", "path").put("path", new JSONObject().put(".tag", "not_found")));
                    return;
                }
                JSONArray entries = new JSONArray();
                File[] children = dir.listFiles();
                if (children != null) {
                    for (File c : children) entries.put(dropboxMeta(c));
                }
                // The whole folder comes in one reply: has_more is always false and the cursor is
                // only the folder's id, so Dropbox's list_folder/continue is not served.
                send(ex, 200, new JSONObject().put("entries", entries).put("cursor", idOf(relPath("dropbox", dir))).put("has_more", false).toString());
                return;
            }
            case "/2/files/delete_v2": {
                File f = dropboxPath(arg.getString("path"));
                if (!f.exists()) {
                    dropboxError(ex, "path_lookup/not_found/", new JSONObject().put(".tag", "path_lookup").put("path_lookup", new JSONObject().put(".tag", "not_found")));
                    return;
                }
                JSONObject meta = dropboxMeta(f);
                deleteTree(f);
                send(ex, 200, new JSONObject().put("metadata", meta).toString());
                return;
            }
            default:
                send(ex, 404, "{}");
        }
    }

    // ---------------------------------------------------------------- Drive

    private JSONObject driveMeta(File f) throws IOException, JSONException {
        // Files always report application/octet-stream, not the mimeType they were created or
        // uploaded with, as Drive would.
        String p = relPath("drive", f);
        String parent = relPath("drive", f.getParentFile());
        return new JSONObject()
                .put("kind", "drive#file")
                .put("id", idOf(p))
                .put("name", f.getName())
                .put("mimeType", f.isDirectory() ? FOLDER_MIME : "application/octet-stream")
                .put("parents", new JSONArray().put(parent.equals("/") ? "root" : idOf(parent)));
    }

    private File driveFolder(String id) throws IOException {
        return fileAt("drive", id == null || id.equals("root") ? "" : pathOfId(id));
    }

    private static final Pattern Q_PARENT = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)' in parents");
    private static final Pattern Q_NAME = Pattern.compile("name = '((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern Q_MIME = Pattern.compile("mimeType = '((?:[^'\\\\]|\\\\.)*)'");

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private void drive(HttpExchange ex, String method, String route) throws Exception {
        Map<String, String> query = query(ex);
        // About answers with kind and appInstalled only, whatever the fields parameter asks for.
        if (route.equals("/drive/v3/about") && method.equals("GET")) {
            send(ex, 200, new JSONObject().put("kind", "drive#about").put("appInstalled", true).toString());
        } else if (route.equals("/drive/v3/files") && method.equals("GET")) {
            // Only the parent, name and mimeType clauses are read from q; "and", "or", "not",
            // "trashed" and any other term are ignored. With no parent clause only the root folder
            // is listed, not the whole drive as Drive does, and all matches come in one page with
            // no nextPageToken.
            String q = query.get("q") == null ? "" : query.get("q");
            Matcher parent = Q_PARENT.matcher(q);
            Matcher name = Q_NAME.matcher(q);
            Matcher mime = Q_MIME.matcher(q);
            File dir = driveFolder(parent.find() ? unescape(parent.group(1)) : "root");
            String wantedName = name.find() ? unescape(name.group(1)) : null;
            String wantedMime = mime.find() ? unescape(mime.group(1)) : null;
            JSONArray files = new JSONArray();
            File[] children = dir.listFiles();
            if (children != null) {
                for (File c : children) {
                    JSONObject meta = driveMeta(c);
                    if (wantedName != null && !wantedName.equals(c.getName())) continue;
                    if (wantedMime != null && !wantedMime.equals(meta.getString("mimeType"))) continue;
                    files.put(meta);
                }
            }
            send(ex, 200, new JSONObject().put("kind", "drive#fileList").put("files", files).toString());
        } else if (route.equals("/drive/v3/files") && method.equals("POST")) {
            JSONObject meta = new JSONObject(new String(readBody(ex), StandardCharsets.UTF_8));
            File f = newDriveItem(meta);
            if (FOLDER_MIME.equals(meta.optString("mimeType"))) {
                f.mkdirs();
            } else {
                f.createNewFile();
            }
            send(ex, 200, driveMeta(f).toString());
        } else if (route.equals("/upload/drive/v3/files") && method.equals("POST")) {
            JSONObject meta = new JSONObject(new String(readBody(ex), StandardCharsets.UTF_8));
            Upload upload = new Upload();
            upload.target = newDriveItem(meta);
            String session = UUID.randomUUID().toString();
            synchronized (uploads) {
                uploads.put(session, upload);
            }
            ex.getResponseHeaders().set("Location", baseUrl + "/drive/upload/session/" + session);
            send(ex, 200, "{}");
        } else if (route.startsWith("/drive/v3/files/") && (method.equals("DELETE") || method.equals("PATCH"))) {
            File f = driveFolder(route.substring("/drive/v3/files/".length()));
            if (!f.exists()) {
                send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"File not found\"}}");
                return;
            }
            JSONObject meta = driveMeta(f);
            if (method.equals("DELETE")) {
                deleteTree(f);
                send(ex, 204, null);
            } else {
                // Of a PATCH, only trashed=true has an effect; other changes such as a new name or
                // new parents are ignored. A trashed item moves to drive-trash outside the drive
                // store, so it drops out of every list, whereas Drive keeps it in place and still
                // lists it unless the query asks for trashed = false.
                if (new JSONObject(new String(readBody(ex), StandardCharsets.UTF_8)).optBoolean("trashed")) {
                    File trash = new File(store, "drive-trash");
                    trash.mkdirs();
                    f.renameTo(freeName(new File(trash, f.getName())));
                    meta.put("trashed", true);
                }
                send(ex, 200, meta.toString());
            }
        } else {
            send(ex, 404, "{}");
        }
    }

    /** Where a new Drive item named in the metadata goes: its first parent, or the root. */
    private File newDriveItem(JSONObject meta) throws IOException, JSONException {
        JSONArray parents = meta.optJSONArray("parents");
        File dir = driveFolder(parents == null || parents.length() == 0 ? "root" : parents.getString(0));
        dir.mkdirs();
        // Drive allows several items of one name in a folder; on disk the later ones get a suffix.
        return freeName(new File(dir, meta.getString("name")));
    }

    private void driveUploadChunk(HttpExchange ex, String session) throws Exception {
        Upload upload;
        synchronized (uploads) {
            upload = uploads.get(session);
        }
        if (upload == null) {
            send(ex, 404, "{}");
            return;
        }
        long total = receiveRange(ex, upload);
        if (upload.data.size() < total) {
            ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.data.size() - 1));
            send(ex, 308, null);
            return;
        }
        finishUpload(upload, session);
        send(ex, 200, driveMeta(upload.target).toString());
    }

    /** Appends a PUT's bytes at the offset its Content-Range names; returns the total size. */
    private long receiveRange(HttpExchange ex, Upload upload) throws IOException {
        byte[] body = readBody(ex);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        long total = body.length;
        if (range != null) {
            Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+|\\*)").matcher(range);
            Matcher empty = Pattern.compile("bytes \\*/(\\d+)").matcher(range);
            if (m.find()) {
                long start = Long.parseLong(m.group(1));
                if (start != upload.data.size()) throw new IOException("range starts at " + start + ", expected " + upload.data.size());
                total = m.group(3).equals("*") ? Long.MAX_VALUE : Long.parseLong(m.group(3));
            } else if (empty.find()) {
                total = Long.parseLong(empty.group(1));
            }
        }
        upload.data.write(body);
        return total;
    }

    private void finishUpload(Upload upload, String session) throws IOException {
        synchronized (uploads) {
            uploads.remove(session);
        }
        if (upload.rename) upload.target = freeName(upload.target);
        upload.target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(upload.target)) {
            upload.data.writeTo(out);
        }
    }

    // ---------------------------------------------------------------- Graph (OneDrive)

    private JSONObject graphItem(File f) throws IOException, JSONException {
        String p = relPath("onedrive", f);
        String parent = relPath("onedrive", f.getParentFile());
        // Folders report size 0, whereas Graph gives a folder the total size of its contents.
        JSONObject item = new JSONObject()
                .put("id", p.equals("/") ? "root" : idOf(p))
                .put("name", p.equals("/") ? "root" : f.getName())
                .put("size", f.isDirectory() ? 0 : f.length())
                .put("lastModifiedDateTime", iso(f.lastModified()));
        if (!p.equals("/")) {
            item.put("parentReference", new JSONObject()
                    .put("id", parent.equals("/") ? "root" : idOf(parent))
                    .put("path", parent.equals("/") ? "/drive/root:" : "/drive/root:" + parent));
        }
        if (f.isDirectory()) {
            String[] children = f.list();
            item.put("folder", new JSONObject().put("childCount", children == null ? 0 : children.length));
        } else {
            item.put("file", new JSONObject().put("mimeType", "application/octet-stream"));
        }
        return item;
    }

    private File graphItemFile(String id) throws IOException {
        return fileAt("onedrive", id.equals("root") ? "" : pathOfId(id));
    }

    private void graphError(HttpExchange ex, int status, String code, String message) throws IOException, JSONException {
        send(ex, status, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString());
    }

    private static final Pattern G_CHILDREN = Pattern.compile("/me/drive/(?:root|items/([^/:]+))/children");
    private static final Pattern G_ITEM = Pattern.compile("/me/drive/items/([^/:]+)");
    private static final Pattern G_BY_PATH = Pattern.compile("/me/drive/root:(/.*)");
    private static final Pattern G_SESSION = Pattern.compile("/me/drive/(?:root|items/([^/:]+)):/(.+):/createUploadSession");

    private void graph(HttpExchange ex, String method, String route) throws Exception {
        Matcher m;
        if (route.equals("/me") && method.equals("GET")) {
            send(ex, 200, new JSONObject().put("displayName", "Local User").put("userPrincipalName", LOCAL_USER).toString());
        } else if (route.startsWith("/me/photos/")) {
            // The local user never has a photo: every photo request answers 404 ImageNotFound.
            graphError(ex, 404, "ImageNotFound", "The photo wasn't found.");
        } else if ((m = G_SESSION.matcher(route)).matches() && method.equals("POST")) {
            JSONObject body = new JSONObject(new String(readBody(ex), StandardCharsets.UTF_8));
            Upload upload = new Upload();
            upload.target = new File(graphItemFile(m.group(1) == null ? "root" : m.group(1)), m.group(2));
            JSONObject item = body.optJSONObject("item");
            upload.rename = item != null && "rename".equals(item.optString("@microsoft.graph.conflictBehavior"));
            String session = UUID.randomUUID().toString();
            synchronized (uploads) {
                uploads.put(session, upload);
            }
            send(ex, 200, new JSONObject().put("uploadUrl", baseUrl + "/graph/upload/" + session)
                    .put("expirationDateTime", iso(System.currentTimeMillis() + 86400000L)).toString());
        } else if ((m = G_CHILDREN.matcher(route)).matches()) {
            File dir = graphItemFile(m.group(1) == null ? "root" : m.group(1));
            if (!dir.isDirectory()) {
                graphError(ex, 404, "itemNotFound", "The resource could not be found.");
            } else if (method.equals("GET")) {
                // Children come in one reply, with no @odata.nextLink paging as Graph uses for
                // large folders.
                JSONArray value = new JSONArray();
                File[] children = dir.listFiles();
                if (children != null) {
                    for (File c : children) value.put(graphItem(c));
                }
                send(ex, 200, new JSONObject().put("value", value).toString());
            } else if (method.equals("POST")) {
                JSONObject body = new JSONObject(new String(readBody(ex), StandardCharsets.UTF_8));
                File f = new File(dir, body.getString("name"));
                if (f.exists()) {
                    if (!"rename".equals(body.optString("@microsoft.graph.conflictBehavior", "fail"))) {
                        graphError(ex, 409, "nameAlreadyExists", "An item with the same name already exists under the parent");
                        return;
                    }
                    f = freeName(f);
                }
                f.mkdirs();
                send(ex, 201, graphItem(f).toString());
            } else {
                send(ex, 405, "{}");
            }
        } else if ((m = G_BY_PATH.matcher(route)).matches() && method.equals("GET")) {
            File f = fileAt("onedrive", m.group(1));
            if (!f.exists()) {
                graphError(ex, 404, "itemNotFound", "The resource could not be found.");
            } else {
                send(ex, 200, graphItem(f).toString());
            }
        } else if ((m = G_ITEM.matcher(route)).matches()) {
            File f = graphItemFile(m.group(1));
            if (!f.exists()) {
                graphError(ex, 404, "itemNotFound", "The resource could not be found.");
            } else if (method.equals("DELETE")) {
                deleteTree(f);
                send(ex, 204, null);
            } else {
                send(ex, 200, graphItem(f).toString());
            }
        } else {
            graphError(ex, 400, "invalidRequest", "Unsupported request " + method + " " + route);
        }
    }

    private void graphUploadChunk(HttpExchange ex, String session) throws Exception {
        Upload upload;
        synchronized (uploads) {
            upload = uploads.get(session);
        }
        if (upload == null) {
            graphError(ex, 404, "itemNotFound", "Upload session not found");
            return;
        }
        long total = receiveRange(ex, upload);
        if (upload.data.size() < total) {
            send(ex, 202, new JSONObject().put("nextExpectedRanges", new JSONArray().put(upload.data.size() + "-")).toString());
            return;
        }
        finishUpload(upload, session);
        // The reply is always 201, also when the upload replaced an existing file, where Graph
        // answers 200.
        send(ex, 201, graphItem(upload.target).toString());
    }

    // ---------------------------------------------------------------- HTTP

    private byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        // the Google client compresses what it sends
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> result = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return result;
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
