/*
 * Stand-in for the Zendesk Support SDK 1.x (com.zendesk.sdk.network.impl.ProviderStore), which no
 * registry serves: gives the help-center provider for the URL ZendeskConfig was started with.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.HelpCenterProvider;

public class ProviderStore {
    private final HelpCenterProvider helpCenterProvider;

    ProviderStore(HelpCenterProvider helpCenterProvider) {
        this.helpCenterProvider = helpCenterProvider;
    }

    public HelpCenterProvider helpCenterProvider() {
        return helpCenterProvider;
    }
}
