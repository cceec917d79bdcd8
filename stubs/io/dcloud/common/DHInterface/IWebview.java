/* Stand-in for the hybrid-app runtime's web page (HostPage) that hosts native frame items. */
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import io.dcloud.common.adapter.ui.AdaFrameItem;

public interface IWebview {
    IApp obtainApp();

    Context getContext();

    Activity getActivity();

    IFrameView obtainFrameView();

    float getScale();

    String obtainFullUrl();

    void addFrameItem(AdaFrameItem item, ViewGroup.LayoutParams params);

    void removeFrameItem(AdaFrameItem item);
}
