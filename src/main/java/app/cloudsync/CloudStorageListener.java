/*
 * Callbacks a CloudProvider uses to report authorization progress, failure and a ready account.
 */
package app.cloudsync;

public interface CloudStorageListener {

    void onAuthorized(CloudProvider provider);

    void onAuthorizing(CloudProvider provider);

    void onAuthError(CloudProvider provider, Exception error);

    void onAccountReady(CloudProvider provider);
}
