/* Stand-in for the hybrid-app runtime's native frame item: a main view and its rectangle. */
package io.dcloud.common.adapter.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.common.adapter.util.ViewRect;

public class AdaFrameItem {
    private View mainView;
    private final ViewRect rect = new ViewRect();

    protected AdaFrameItem(Context context) {
    }

    protected void setMainView(View view) {
        mainView = view;
    }

    public View obtainMainView() {
        return mainView;
    }

    public ViewRect obtainFrameOptions() {
        return rect;
    }

    /** pos is left, top, width and height inside the parent. */
    public void updateViewRect(AdaFrameItem parent, int[] pos, int[] maxSize) {
        rect.left = pos[0];
        rect.top = pos[1];
        rect.width = pos[2];
        rect.height = pos[3];
    }

    public void dispose() {
    }

    public static class LayoutParamsUtil {
        public static ViewGroup.LayoutParams createLayoutParams(int left, int top, int width, int height) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.leftMargin = left;
            params.topMargin = top;
            return params;
        }
    }
}
