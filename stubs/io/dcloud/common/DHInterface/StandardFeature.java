/* Stand-in for the hybrid-app runtime's base class of a plug-in feature. */
package io.dcloud.common.DHInterface;

public class StandardFeature {
    public void dispose(String appid) {
    }
}
