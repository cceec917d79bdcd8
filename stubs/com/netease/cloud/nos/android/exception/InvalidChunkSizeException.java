/* Stand-in for the object-storage SDK's exception for a chunk size out of range (not served). */
package com.netease.cloud.nos.android.exception;

public class InvalidChunkSizeException extends Exception {
    public InvalidChunkSizeException(String message) {
        super(message);
    }
}
