/* Stand-in for the hybrid-app runtime's app (HostPage): doc folder, paths, app events. */
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IApp {
    Activity getActivity();

    String obtainAppDocPath();

    String convert2AbsFullPath(String fullUrl, String path);

    void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

    void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);
}
