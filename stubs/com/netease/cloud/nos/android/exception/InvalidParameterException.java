/* Stand-in for the object-storage SDK's exception for a bad setting or argument (not served). */
package com.netease.cloud.nos.android.exception;

public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
