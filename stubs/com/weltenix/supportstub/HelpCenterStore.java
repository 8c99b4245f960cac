/*
 * Replacement for the help-center server (Zendesk Help Center), which can't be had here: the
 * articles it holds, by section. It starts empty; articles come from addArticle or from a JSON
 * file in the Help Center API's own shape: {"articles":[{"id":1,"section_id":2,"title":"..",
 * "body":"<p>..</p>"}, ...]} ("id" may be left out: the store numbers the article). SupportServer
 * serves it over HTTP at the Help Center API's paths.
 */
package com.weltenix.supportstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Articles are kept by id in insertion order; in put, an id that is given replaces an earlier
 * article with that id and moves nextId past it.
 */
public class HelpCenterStore {
    private final Map<Long, JSONObject> articles = new LinkedHashMap<>();
    private long nextId = 1;

    /** Adds an article to the section and returns its id. */
    public synchronized long addArticle(long sectionId, String title, String body) {
        try {
            return put(new JSONObject().put("section_id", sectionId).put("title", title).put("body", body));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Adds the articles of a Help Center API JSON document ({"articles":[...]}). */
    public synchronized void load(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        JSONArray array = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("articles");
        for (int i = 0; i < array.length(); i++) {
            put(array.getJSONObject(i));
        }
    }

    private long put(JSONObject article) throws JSONException {
        long id = article.has("id") ? article.getLong("id") : nextId;
        nextId = Math.max(nextId, id + 1);
        article.put("id", id);
        articles.put(id, article);
        return id;
    }

    /** {"articles":[...]} of one section, in the order they were added. */
    public synchronized JSONObject sectionArticles(long sectionId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject article : articles.values()) {
            if (article.optLong("section_id") == sectionId) found.add(article);
        }
        // All articles come in one unpaged answer, unlike the Help Center API, which adds
        // next_page and page_count.
        return new JSONObject().put("articles", new JSONArray(found)).put("count", found.size());
    }

    /** {"article":{...}}, or null when no article has the id. */
    public synchronized JSONObject article(long id) throws JSONException {
        JSONObject article = articles.get(id);
        return article == null ? null : new JSONObject().put("article", article);
    }
}
