/*
 * Reads BUILD_NUMBER from build.properties at the classpath root on every call.
 */
package com.me.opmanager.extranet.utils.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NmsWrapperUtil {
    public static String getBuildNumber() throws IOException {
        Properties build = new Properties();
        try (InputStream in = NmsWrapperUtil.class.getResourceAsStream("/build.properties")) {
            // If the resource is absent, the stream is null and load throws NullPointerException;
            // a missing key returns null.
            build.load(in);
        }
        return build.getProperty("BUILD_NUMBER");
    }
}
