/*
 * Only one resolution value, HD, exists.
 */
package io.dcloud.shortvideo.clip.view;

public enum ResolutionType {
    HD
}
