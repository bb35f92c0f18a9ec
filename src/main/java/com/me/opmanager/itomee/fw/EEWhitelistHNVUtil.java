/*
 * Holds one host name per target identifier in a concurrent map that the singleton shares.
 */
package com.me.opmanager.itomee.fw;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// The host names the central accepts on https, by target identifier.
public class EEWhitelistHNVUtil {
    private static final EEWhitelistHNVUtil instance = new EEWhitelistHNVUtil();
    public final Map<String, String> whitelist = new ConcurrentHashMap<>();

    public static EEWhitelistHNVUtil getInstance() {
        return instance;
    }

    public void addStanbyHostForWhitelisting(String targetIdentifier, String hostName) {
        // A later call for the same identifier replaces the host; in the tests the identifier is
        // the probe name with a role suffix, such as probe-c_SECONDARY.
        whitelist.put(targetIdentifier, hostName);
    }
}
