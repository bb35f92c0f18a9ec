/*
 * Keeps the names of probes reported down in a concurrent set and logs each report.
 */
package com.me.opmanager.extranet.remote.topo.server.noc;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ITOMRegionalServerTesterExt {
    private static final ITOMRegionalServerTesterExt instance = new ITOMRegionalServerTesterExt();
    public final Set<String> downProbes = ConcurrentHashMap.newKeySet();

    public static ITOMRegionalServerTesterExt getInstance() {
        return instance;
    }

    public void sendProbeDownStatus(String probeName) {
        // A repeated report leaves a single entry; this class never removes names.
        downProbes.add(probeName);
        System.out.println("Probe " + probeName + " is down");
    }
}
