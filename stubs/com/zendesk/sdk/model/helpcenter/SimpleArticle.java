/*
 * Stand-in for the Zendesk Support SDK 1.x (com.zendesk.sdk.model.helpcenter.SimpleArticle), which
 * no registry serves: an article's id and title, passed to ViewArticleActivity in an intent.
 */
package com.zendesk.sdk.model.helpcenter;

import java.io.Serializable;

public class SimpleArticle implements Serializable {
    private final Long id;
    private final String title;

    public SimpleArticle(Long id, String title) {
        this.id = id;
        this.title = title;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
