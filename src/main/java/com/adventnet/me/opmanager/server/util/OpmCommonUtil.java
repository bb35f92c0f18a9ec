/*
 * Tells whether a web server answers by opening its root URL.
 */
package com.adventnet.me.opmanager.server.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class OpmCommonUtil {
    public static boolean checkServerIsRunning(String host, String port, boolean isHttps) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL((isHttps ? "https" : "http") + "://" + host + ":" + port + "/").openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            // Any HTTP status, even 404 or 500, counts as running; only a connection or read
            // failure within the five-second limits, including a TLS handshake error on https,
            // returns false.
            con.getResponseCode();
            con.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
