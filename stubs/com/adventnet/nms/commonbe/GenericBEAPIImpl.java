// Small working replacement for the framework's GenericBEAPIImpl: the heartbeat interval (setting
// heartBeatInterval) and the one registered standby server.
package com.adventnet.nms.commonbe;

import java.util.Properties;

public class GenericBEAPIImpl implements GenericBEAPI {
    private static final GenericBEAPIImpl instance = new GenericBEAPIImpl();
    private Properties standby;
    private String standbyID;
    private int lastID;

    public static GenericBEAPI getInstance() {
        return instance;
    }

    public long checkHeartBeat() {
        return Long.getLong("heartBeatInterval", 30000);
    }

    public synchronized String registerForStandByServer(Properties standbyProps) {
        String host = standbyProps.getProperty("HOSTNAME");
        if (standby != null && !standby.getProperty("HOSTNAME").equals(host)) {
            return "-1";
        }
        standby = standbyProps;
        standbyID = String.valueOf(++lastID);
        return standbyID;
    }

    public synchronized void unregisterForStandByServer(String id) {
        if (standbyID != null && standbyID.equals(id)) {
            standby = null;
            standbyID = null;
        }
    }
}
