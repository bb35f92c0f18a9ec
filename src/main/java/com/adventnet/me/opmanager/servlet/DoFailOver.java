/*
 * Holds the BEServerData built from a standby's HOSTNAME, WEBSERVER_PORT and WEBPROTOCOL
 * properties.
 */
package com.adventnet.me.opmanager.servlet;

import com.adventnet.nms.admin.BEServerData;

import java.util.Properties;

public class DoFailOver {
    private BEServerData beServerData;

    public void setBEServerData(Properties serverProps) {
        beServerData = new BEServerData();
        beServerData.setHostAddress(serverProps.getProperty("HOSTNAME"));
        // A missing or non-numeric port throws NumberFormatException and leaves a fresh object
        // with only the host set.
        beServerData.setWebServerPort(Integer.parseInt(serverProps.getProperty("WEBSERVER_PORT")));
        beServerData.setWebProtocol(serverProps.getProperty("WEBPROTOCOL"));
    }

    /**
     * Returns null until setBEServerData has run.
     */
    public BEServerData getBEServerData() {
        return beServerData;
    }
}
