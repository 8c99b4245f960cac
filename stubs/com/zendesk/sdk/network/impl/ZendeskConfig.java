/*
 * Stand-in for the Zendesk Support SDK 1.x (com.zendesk.sdk.network.impl.ZendeskConfig), which no
 * registry serves. init keeps the help-center URL the app's features name; the help center is then
 * read from that URL by HelpCenterProvider (a help-center server on this machine, or a file: URL of
 * a folder laid out the same way).
 */
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.network.HelpCenterProvider;

public enum ZendeskConfig {
    INSTANCE;

    private String url;
    private AnonymousIdentity identity;

    /**
     * Only the URL is kept; context, applicationId and oauthClientId are ignored, while the SDK
     * uses both ids and the identity set below to authenticate.
     */
    public void init(Context context, String url, String applicationId, String oauthClientId) {
        this.url = url;
    }

    public void setIdentity(AnonymousIdentity identity) {
        this.identity = identity;
    }

    public ProviderStore provider() {
        return new ProviderStore(new HelpCenterProvider(url));
    }
}
