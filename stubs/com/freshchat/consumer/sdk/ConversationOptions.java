/*
 * Stand-in for the Freshchat Android SDK (ConversationOptions), which no registry serves. Support chat is a
 * server that can't be had here: see Freshchat for what this stand-in keeps on the device.
 */
package com.freshchat.consumer.sdk;

import java.util.ArrayList;
import java.util.List;

public class ConversationOptions {
    final List<String> tags = new ArrayList<>();

    /** Shows only the conversation entries whose tag is one of these. */
    public ConversationOptions filterByTags(List<String> tags, String filteredViewTitle) {
        // The title is ignored here; the SDK shows it above the filtered list.
        this.tags.clear();
        this.tags.addAll(tags);
        return this;
    }
}
