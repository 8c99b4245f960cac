/*
 * Stand-in for the Zendesk Support SDK 1.x (com.zendesk.service.ZendeskCallback), which no registry
 * serves. See com.zendesk.sdk.network.HelpCenterProvider for where the help center is read from.
 */
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
