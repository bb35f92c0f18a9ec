// Small working replacement for the framework's PureUtils: the install root (setting rootDir).
package com.adventnet.nms.util;

import java.io.File;

public class PureUtils {
    public static String rootDir = new File(System.getProperty("rootDir", System.getProperty("user.dir"))).getAbsolutePath();
}
