/*
 * Stand-in for the hybrid-app runtime (not served): one web page, its app and its frame view over
 * an Activity. It adds frame items to a layout, resolves "_doc/" paths into a doc folder, fires the
 * app's pause and resume, and prints and keeps every callback that the plug-in sends to the page.
 */
package io.dcloud.common.adapter.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.AndroidResources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostPage extends AdaFrameItem implements IWebview, IApp, IFrameView {

    /** One callback as the page's script receives it. */
    public static class Callback {
        public final String id;
        public final String message;
        public final int status;
        public final boolean keep;

        Callback(String id, String message, int status, boolean keep) {
            this.id = id;
            this.message = message;
            this.status = status;
            this.keep = keep;
        }

        @Override
        public String toString() {
            return id + " [" + status + (keep ? ", kept" : "") + "] " + message;
        }
    }

    private final Activity activity;
    private final FrameLayout layout;
    private final String docPath;
    private final List<ISysEventListener> pauseListeners = new ArrayList<>();
    private final List<ISysEventListener> resumeListeners = new ArrayList<>();
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();

    public HostPage(Activity activity) {
        super(activity);
        this.activity = activity;
        AndroidResources.setContext(activity.getApplicationContext());
        layout = new FrameLayout(activity);
        activity.setContentView(layout);
        setMainView(layout);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int[] size = {metrics.widthPixels, metrics.heightPixels};
        updateViewRect(null, new int[]{0, 0, size[0], size[1]}, size);
        docPath = new File(activity.getFilesDir(), "doc").getAbsolutePath() + "/";
    }

    /** Fires an app event to every listener registered for it. */
    public void fire(SysEventType type) {
        // Listeners run only when fire is called, unlike the runtime, which fires these events
        // from the Activity's own pause and resume.
        for (ISysEventListener listener : new ArrayList<>(type == SysEventType.onPause ? pauseListeners : resumeListeners)) {
            listener.onExecute(type, null);
        }
    }

    public void receive(String callbackId, String message, int status, boolean keep) {
        Callback callback = new Callback(callbackId, message, status, keep);
        callbacks.add(callback);
        System.out.println("callback " + callback);
    }

    /** Every callback received so far under this id, oldest first. */
    public List<Callback> callbacks(String callbackId) {
        List<Callback> found = new ArrayList<>();
        for (Callback callback : callbacks) {
            if (callback.id.equals(callbackId)) {
                found.add(callback);
            }
        }
        return found;
    }

    public FrameLayout getLayout() {
        return layout;
    }

    @Override
    public IApp obtainApp() {
        return this;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public IFrameView obtainFrameView() {
        return this;
    }

    @Override
    public IWebview obtainWebView() {
        return this;
    }

    @Override
    public float getScale() {
        return activity.getResources().getDisplayMetrics().density;
    }

    @Override
    public String obtainFullUrl() {
        // A fixed URL in the doc folder, where the runtime gives the URL of the page it has
        // loaded.
        return "file://" + docPath + "index.html";
    }

    @Override
    public void addFrameItem(AdaFrameItem item, ViewGroup.LayoutParams params) {
        layout.addView(item.obtainMainView(), params);
    }

    @Override
    public void removeFrameItem(AdaFrameItem item) {
        layout.removeView(item.obtainMainView());
    }

    @Override
    public String obtainAppDocPath() {
        return docPath;
    }

    /** "_doc/x" lies in the doc folder; other paths are taken as they are. */
    @Override
    public String convert2AbsFullPath(String fullUrl, String path) {
        // fullUrl is ignored and only "_doc/" is mapped; the runtime also maps "_www/",
        // "_documents/" and "_downloads/" and resolves relative paths against the page URL.
        return path.startsWith("_doc/") ? docPath + path.substring(5) : path;
    }

    @Override
    public void registerSysEventListener(ISysEventListener listener, SysEventType type) {
        (type == SysEventType.onPause ? pauseListeners : resumeListeners).add(listener);
    }

    @Override
    public void unregisterSysEventListener(ISysEventListener listener, SysEventType type) {
        (type == SysEventType.onPause ? pauseListeners : resumeListeners).remove(listener);
    }
}
