/*
 * sendStandbyStatusToCentral encodes a standby report as a form and posts it to
 * FailOverHelperServlet. It tries the centralUrl first and then each host:port in centralAddresses
 * until one answers. sendStandbyDetails and sendMultiNodeServerDetailsToProbes only add to or
 * remove from that list, which the singleton shares. They must therefore run before a report for
 * the extra addresses to be tried.
 */
package com.calvodex.opmanager.server.util;

import com.adventnet.nms.admin.BEServerData;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

// A probe's side of the failover: tells the central server (setting centralUrl) about its standby.
public class OpManagerFailoverUtil {
    private static final OpManagerFailoverUtil instance = new OpManagerFailoverUtil();
    // the central's other reachable addresses, host:port
    public final CopyOnWriteArrayList<String> centralAddresses = new CopyOnWriteArrayList<>();

    public static OpManagerFailoverUtil getInstance() {
        return instance;
    }

    public static void sendStandbyStatusToCentral(String status, BEServerData be, String serverRole) {
        // The linked map keeps the field order in the body; fields whose value is null, such as
        // customerName when probeName is unset, are left out.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("operation", "standbyUpdateInCentral");
        form.put("customerName", System.getProperty("probeName"));
        form.put("status", status);
        form.put("serverRole", serverRole);
        form.put("probeNATName", be.getHostAddress());
        form.put("probeNATPort", String.valueOf(be.getWebServerPort()));
        form.put("probeNATProtocol", be.getWebProtocol());
        StringBuilder body = new StringBuilder();
        form.forEach((key, value) -> {
            if (value != null) {
                // Values are URL-encoded as UTF-8, so a name such as probe a&b is sent as
                // probe+a%26b.
                body.append(body.length() == 0 ? "" : "&").append(key).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
        });
        String centralUrl = System.getProperty("centralUrl", "http://localhost:8080");
        List<String> urls = new ArrayList<>();
        urls.add(centralUrl);
        for (String address : instance.centralAddresses) {
            urls.add(centralUrl.substring(0, centralUrl.indexOf("://") + 3) + address);
        }
        for (String url : urls) {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url + "/servlet/FailOverHelperServlet").openConnection();
                con.setConnectTimeout(5000);
                con.setReadTimeout(10000);
                con.setDoOutput(true);
                // When these system properties are unset, the headers are sent empty.
                con.setRequestProperty("regionID", System.getProperty("regionID", ""));
                con.setRequestProperty("eeAuthKey", System.getProperty("eeAuthKey", ""));
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode returns for any status, so a 401 or 500 still ends the loop;
                // only an IOException moves on to the next URL.
                System.out.println("Standby status sent to central " + url + ": " + con.getResponseCode());
                return;
            } catch (IOException e) {
                System.out.println("Central " + url + " did not answer: " + e);
            }
        }
    }

    public void sendStandbyDetails(String host, int port, String action) {
        // Only the exact action AddStandby adds an address; any other value removes host:port, and
        // removing an absent entry does nothing.
        if ("AddStandby".equals(action)) {
            centralAddresses.addIfAbsent(host + ":" + port);
        } else {
            centralAddresses.remove(host + ":" + port);
        }
    }

    public void sendMultiNodeServerDetailsToProbes(Properties serverDetails) {
        // Property keys are ignored; each value is taken as a host:port address, and duplicates
        // are skipped.
        for (String key : serverDetails.stringPropertyNames()) {
            centralAddresses.addIfAbsent(serverDetails.getProperty(key));
        }
    }
}
