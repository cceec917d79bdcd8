/* Stand-in for the short-video SDK's video effects (not served): the filter names. */
package com.netease.vcloud.video.effect;

public class VideoEffect {
    public enum FilterType { none, brooklyn, calm, clean, fairytale, nature, healthy, pixar, tender, whiten }
}
