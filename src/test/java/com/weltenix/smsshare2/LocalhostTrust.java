package com.weltenix.smsshare2;

import com.weltenix.themestub.FontsServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Makes the JVM trust the replacement servers' localhost certificate before any test builds an
 * HTTP client (App's client keeps the trust it was built with): surefire's listener (pom).
 */
public class LocalhostTrust extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        FontsServer.trustLocalhost();
    }
}
