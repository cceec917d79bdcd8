/* Stand-in for the object-storage SDK's upload result (not served): the file and the HTTP code. */
package com.netease.cloud.nos.android.core;

public class CallRet {
    private final Object fileParam;
    private final int httpCode;

    public CallRet(Object fileParam, int httpCode) {
        this.fileParam = fileParam;
        this.httpCode = httpCode;
    }

    public Object getFileParam() {
        return fileParam;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
