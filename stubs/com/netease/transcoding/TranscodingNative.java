/* Stand-in for the short-video SDK's native transcoder bridge (not served): its progress callback. */
package com.netease.transcoding;

public class TranscodingNative {
    public interface NativeCallBack {
        void progress(int progress, int total);
    }
}
