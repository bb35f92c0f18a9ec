/*
 * Records each probe's latest state, status and NAT details in a concurrent map that the singleton
 * shares.
 */
package com.me.opmanager.extranet.remote.services.noc;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

// The probes' status cache, keyed by probe name and server role.
public class DistributedNocUtil {
    private static final DistributedNocUtil instance = new DistributedNocUtil();
    public final Map<String, Properties> probeStatusCache = new ConcurrentHashMap<>();

    public static DistributedNocUtil getInstance() {
        return instance;
    }

    public void updateCache(int state, String probeName, String status, String serverRole) {
        // The key joins name and role with a slash, such as probe-c/STANDBY; computeIfAbsent
        // creates the entry once, and later calls overwrite its fields.
        Properties entry = probeStatusCache.computeIfAbsent(probeName + "/" + serverRole, key -> new Properties());
        // STATE and NATPORT go in as Integer through put, so getProperty returns null for them and
        // readers must use get; status and the NAT strings must not be null, because Properties
        // rejects null values.
        entry.put("STATE", state);
        entry.setProperty("STATUS", status);
    }

    public void updateCache(int state, String probeName, String status, String serverRole, String natProtocol, String natName, int natPort) {
        updateCache(state, probeName, status, serverRole);
        // The call above guarantees that this entry exists.
        Properties entry = probeStatusCache.get(probeName + "/" + serverRole);
        entry.setProperty("NATPROTOCOL", natProtocol);
        entry.setProperty("NATNAME", natName);
        entry.put("NATPORT", natPort);
    }
}
