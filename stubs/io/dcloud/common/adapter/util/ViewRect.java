/* Stand-in for the hybrid-app runtime's frame rectangle, in px. */
package io.dcloud.common.adapter.util;

public class ViewRect {
    public int left;
    public int top;
    public int width;
    public int height;
}
