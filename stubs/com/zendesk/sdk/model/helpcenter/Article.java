/*
 * Stand-in for the Zendesk Support SDK 1.x (com.zendesk.sdk.model.helpcenter.Article), which no
 * registry serves: one help-center article as HelpCenterProvider reads it.
 */
package com.zendesk.sdk.model.helpcenter;

/**
 * Only id, title and body are kept; the SDK's Article carries more fields, such as the author and
 * dates.
 */
public class Article {
    private final Long id;
    private final String title;
    private final String body;

    public Article(Long id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
