// Small working replacement for the framework's OSCheckUtil.
package com.zoho.framework.utils;

public class OSCheckUtil {
    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().contains("windows");
    }
}
