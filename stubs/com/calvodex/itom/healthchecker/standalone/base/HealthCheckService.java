// Small working replacement for the health checker: keeps the peer server's health check status.
package com.calvodex.itom.healthchecker.standalone.base;

import java.util.Properties;

public class HealthCheckService {
    private static final HealthCheckService instance = new HealthCheckService();
    public final Properties peerStatus = new Properties();

    public static HealthCheckService getInstance() {
        return instance;
    }

    public synchronized void updatePeerStatus(String serverMode, String healthStatusCode, String progress, String healthCheckFailure) {
        peerStatus.clear();
        peerStatus.setProperty("SERVER_MODE", String.valueOf(serverMode));
        peerStatus.setProperty("HEALTH_STATUS_CODE", healthStatusCode);
        peerStatus.setProperty("PROGRESS", String.valueOf(progress));
        peerStatus.setProperty("FAILURE", String.valueOf(healthCheckFailure));
    }
}
