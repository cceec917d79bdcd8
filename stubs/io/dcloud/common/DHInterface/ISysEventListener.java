/* Stand-in for the hybrid-app runtime's app event listener: HostPage fires pause and resume. */
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
    enum SysEventType { onResume, onPause }

    boolean onExecute(SysEventType type, Object args);
}
