/*
 * Stand-in for the Freshchat Android SDK (MethodNotAllowedException), which no registry serves. Support chat is a
 * server that can't be had here: see Freshchat for what this stand-in keeps on the device.
 */
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {
    public MethodNotAllowedException(String message) {
        super(message);
    }
}
