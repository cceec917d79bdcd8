/* Stand-in for the short-video SDK's recorder message callback (not served). */
package com.netease.transcoding.record;

public interface MessageHandler {
    void handleMessage(int what, Object msg);
}
