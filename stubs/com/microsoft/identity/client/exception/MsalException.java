/*
 * Stand-in for com.microsoft.identity.client:msal (MsalException). Microsoft sign-in is a service that is not
 * rebuilt here: see PublicClientApplication for what this plain stand-in does.
 */
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
    private final String errorCode;

    public MsalException(String errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
