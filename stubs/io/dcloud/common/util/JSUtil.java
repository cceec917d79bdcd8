/* Stand-in for the hybrid-app runtime's bridge to the page's script: each callback goes to HostPage. */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.ui.HostPage;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;

    /**
     * isJson is ignored; any webview but a HostPage throws ClassCastException.
     */
    public static void execCallback(IWebview webview, String callbackId, String message, int status,
                                    boolean isJson, boolean keepCallback) {
        ((HostPage) webview).receive(callbackId, message, status, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, String message, int status,
                                    boolean keepCallback) {
        execCallback(webview, callbackId, message, status, true, keepCallback);
    }
}
