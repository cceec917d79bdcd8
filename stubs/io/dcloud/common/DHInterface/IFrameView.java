/* Stand-in for the hybrid-app runtime's frame view that holds a web view (HostPage). */
package io.dcloud.common.DHInterface;

public interface IFrameView {
    IWebview obtainWebView();
}
