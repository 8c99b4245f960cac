/*
 * Replacement for the support-chat server (Freshchat), which can't be had here: it keeps every
 * message sent to it, with the sender's name, email and user properties, in the order received.
 * SupportServer takes messages over HTTP (SupportChatClient sends them); a test or the start
 * harness reads them back with messages().
 */
package com.weltenix.supportstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps every chat message in memory only, in arrival order, with ids counted from 1 by list
 * position; messages() returns a copy, so a reader's list does not grow as later messages arrive.
 */
public class SupportChatStore {
    /** One message as the chat received it. */
    public static final class Message {
        public final long id;
        public final long receivedAt;
        public final String tag;
        public final String text;
        public final String firstName;
        public final String email;
        public final Map<String, String> properties;

        Message(long id, String tag, String text, String firstName, String email, Map<String, String> properties) {
            this.id = id;
            this.receivedAt = System.currentTimeMillis();
            this.tag = tag;
            this.text = text;
            this.firstName = firstName;
            this.email = email;
            this.properties = properties;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("received_at", receivedAt).put("tag", tag).put("message", text)
                    .put("user", new JSONObject().put("first_name", firstName).put("email", email))
                    .put("properties", new JSONObject(properties));
        }
    }

    private final List<Message> messages = new ArrayList<>();

    public synchronized Message receive(String tag, String text, String firstName, String email, Map<String, String> properties) {
        if (text == null || text.isEmpty()) throw new IllegalArgumentException("empty message");
        Message message = new Message(messages.size() + 1, tag, text, firstName, email,
                properties == null ? Collections.<String, String>emptyMap() : properties);
        messages.add(message);
        return message;
    }

    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Message message : messages) {
            array.put(message.toJson());
        }
        return new JSONObject().put("messages", array);
    }
}
