// Small working replacement for the flow-analysis add-on's NFAEEUtil (setting isCollectorServer).
package com.adventnet.nfaee.util;

public class NFAEEUtil {
    private static final NFAEEUtil instance = new NFAEEUtil();

    public static NFAEEUtil getInstance() {
        return instance;
    }

    public boolean isCollectorServer() {
        return Boolean.getBoolean("isCollectorServer");
    }
}
