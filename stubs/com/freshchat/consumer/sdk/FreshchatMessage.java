/*
 * Stand-in for the Freshchat Android SDK (FreshchatMessage), which no registry serves. Support chat is a
 * server that can't be had here: see Freshchat for what this stand-in keeps on the device.
 */
package com.freshchat.consumer.sdk;

public class FreshchatMessage {
    String tag;
    String message;

    public FreshchatMessage setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FreshchatMessage setMessage(String message) {
        this.message = message;
        return this;
    }
}
