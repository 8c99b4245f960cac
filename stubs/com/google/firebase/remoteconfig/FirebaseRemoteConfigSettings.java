/*
 * Stand-in for com.google.firebase:firebase-config (FirebaseRemoteConfigSettings), which no
 * registry serves. Holds the minimum fetch interval; with no server to fetch from, nothing reads it.
 */
package com.google.firebase.remoteconfig;

/**
 * Stores the interval only; Firebase throttles fetches by it, but nothing here reads it.
 */
public class FirebaseRemoteConfigSettings {
    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
