/* Stand-in for the hybrid-app runtime's value helpers. */
package io.dcloud.common.util;

public class PdrUtil {
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().length() == 0;
    }

    /**
     * "10px" is 10 px, "50%" is half of relative, a plain number is scaled; empty or unreadable
     * values give defValue.
     */
    public static int convertToScreenInt(String value, int relative, int defValue, float scale) {
        if (isEmpty(value)) {
            return defValue;
        }
        try {
            if (value.endsWith("px")) {
                return (int) Float.parseFloat(value.substring(0, value.length() - 2));
            }
            if (value.endsWith("%")) {
                return (int) (relative * Float.parseFloat(value.substring(0, value.length() - 1)) / 100);
            }
            return (int) (Float.parseFloat(value) * scale);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
