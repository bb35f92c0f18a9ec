/*
 * Maps audit operation keys to the numeric operation ids that AuditUtil.doAudit writes to
 * AuditLog; the map is filled once when the class loads.
 */
package com.adventnet.me.opmanager.server.util;

import java.util.HashMap;
import java.util.Map;

public class OpManagerServerUtil {
    public static final Map<String, Integer> auditOperations = new HashMap<>();

    static {
        // A key absent from this map makes doAudit fail, as the auditFOSOperation test shows with
        // no.such.key.
        auditOperations.put("webclient.audit.failover.standbyMonitoring", 701);
        auditOperations.put("webclient.audit.failover.standbyManualShutdown", 702);
        auditOperations.put("webclient.audit.failover.standbyPrimaryShutdown", 703);
        auditOperations.put("opm.audit.probe.add", 704);
        auditOperations.put("webclient.audit.fos.monitor", 705);
        auditOperations.put("webclient.audit.fos.down", 706);
        auditOperations.put("webclient.audit.fos.resync", 707);
    }
}
