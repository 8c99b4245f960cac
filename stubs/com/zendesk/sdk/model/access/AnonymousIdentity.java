/*
 * Stand-in for the Zendesk Support SDK 1.x (com.zendesk.sdk.model.access.AnonymousIdentity), which
 * no registry serves: the identity of a user who gave no name or email.
 */
package com.zendesk.sdk.model.access;

/**
 * The builder here takes no name or email; the SDK's builder also offers withNameIdentifier and
 * withEmailIdentifier.
 */
public class AnonymousIdentity {

    private AnonymousIdentity() {
    }

    public static class Builder {
        public AnonymousIdentity build() {
            return new AnonymousIdentity();
        }
    }
}
