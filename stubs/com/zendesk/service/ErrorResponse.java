/*
 * Stand-in for the Zendesk Support SDK 1.x (com.zendesk.service.ErrorResponse), which no registry
 * serves: why a help-center request failed.
 */
package com.zendesk.service;

/**
 * Only the reason is here; the SDK's ErrorResponse also gives the HTTP status and the URL.
 */
public interface ErrorResponse {
    String getReason();
}
