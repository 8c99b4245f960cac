/*
 * Client side of the support-chat replacement (see SupportServer): what the Freshchat stand-in
 * hands a sent message on to. It posts the message with the user's name, email and properties to
 * {baseUrl}api/chat/messages. baseUrl() is the app's setting for the support servers (system
 * property "smsshare.support.url", the one SmsShareFeatures reads, by default
 * http://localhost:8090/).
 */
package com.weltenix.supportstub;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts the message as JSON and blocks until the answer, throwing on a failed connection or a
 * non-2xx status; Freshchat's own sendMessage instead returns at once and delivers in the
 * background.
 */
public class SupportChatClient {
    public static String baseUrl() {
        return System.getProperty("smsshare.support.url", "http://localhost:8090/");
    }

    /** Sends one message; throws when the chat server is unreachable or refuses it. */
    public static void send(String baseUrl, String tag, String text, String firstName, String email,
                            Map<String, String> properties) throws IOException {
        JSONObject body;
        try {
            body = new JSONObject().put("tag", tag).put("message", text)
                    .put("user", new JSONObject().put("first_name", firstName).put("email", email))
                    .put("properties", new JSONObject(properties == null ? new java.util.HashMap<String, String>() : properties));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "api/chat/messages").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) throw new IOException("support chat answered " + status);
        } finally {
            connection.disconnect();
        }
    }
}
