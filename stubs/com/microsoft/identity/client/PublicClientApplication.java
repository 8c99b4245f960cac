/*
 * Stand-in for com.microsoft.identity.client:msal (PublicClientApplication). Microsoft sign-in is
 * a service that is not rebuilt here, so this plain stand-in signs in one fixed local account:
 * - creating the application checks that the configuration resource opens, as MSAL reads it;
 * - acquireToken signs the local account in at once (no browser) and gives it a fresh random
 *   access token for the asked scopes;
 * - the signed-in accounts are kept in the app's shared preferences, so getAccounts/getAccount
 *   list them later and acquireTokenSilent gives tokens to them only.
 * As in MSAL, listeners and callbacks are called on the main thread.
 */
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps one fixed account, whose id is a name-based UUID of LOCAL_USERNAME and so the same on
 * every run; the preference set records only whether that account has signed in.
 */
public class PublicClientApplication implements IMultipleAccountPublicClientApplication {
    static final String LOCAL_USERNAME = "local.user@localhost";
    static final String LOCAL_AUTHORITY = "local";
    private static final String PREFS = "msal_local_accounts";
    private static final String KEY_ACCOUNTS = "signed_in";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PublicClientApplication(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void createMultipleAccountPublicClientApplication(final Context context, final int configFileResourceId,
                                                                  final IPublicClientApplication.IMultipleAccountApplicationCreatedListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            InputStream in = context.getResources().openRawResource(configFileResourceId);
            // Only opening the resource is checked; its JSON is never parsed, so a malformed
            // configuration still reaches onCreated, where MSAL reports an error.
            in.close();
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new MsalException("invalid_configuration", "configuration resource not readable: " + e));
                }
            });
            return;
        }
        final PublicClientApplication application = new PublicClientApplication(context);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCreated(application);
            }
        });
    }

    @Override
    public void acquireToken(Activity activity, String[] scopes, final AuthenticationCallback callback) {
        final LocalAccount account = new LocalAccount(LOCAL_USERNAME);
        SharedPreferences prefs = prefs();
        Set<String> ids = new HashSet<>(prefs.getStringSet(KEY_ACCOUNTS, new HashSet<String>()));
        ids.add(account.getId());
        prefs.edit().putStringSet(KEY_ACCOUNTS, ids).apply();
        final IAuthenticationResult result = newResult(account);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public List<IAccount> getAccounts() {
        List<IAccount> accounts = new ArrayList<>();
        if (prefs().getStringSet(KEY_ACCOUNTS, new HashSet<String>()).contains(new LocalAccount(LOCAL_USERNAME).getId())) {
            accounts.add(new LocalAccount(LOCAL_USERNAME));
        }
        return accounts;
    }

    @Override
    public IAccount getAccount(String identifier) {
        for (IAccount account : getAccounts()) {
            if (account.getId().equals(identifier)) return account;
        }
        return null;
    }

    @Override
    public IAuthenticationResult acquireTokenSilent(String[] scopes, IAccount account, String authority) throws MsalException {
        if (account == null || getAccount(account.getId()) == null) {
            throw new MsalException("no_account_found", "The account is not signed in.");
        }
        return newResult(account);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static IAuthenticationResult newResult(final IAccount account) {
        final String token = "local-" + UUID.randomUUID();
        return new IAuthenticationResult() {
            @Override
            public String getAccessToken() {
                return token;
            }

            @Override
            public IAccount getAccount() {
                return account;
            }
        };
    }

    private static final class LocalAccount implements IAccount {
        private final String username;

        LocalAccount(String username) {
            this.username = username;
        }

        @Override
        public String getId() {
            return UUID.nameUUIDFromBytes(username.getBytes(StandardCharsets.UTF_8)).toString();
        }

        @Override
        public String getUsername() {
            return username;
        }

        @Override
        public String getAuthority() {
            return LOCAL_AUTHORITY;
        }
    }
}
