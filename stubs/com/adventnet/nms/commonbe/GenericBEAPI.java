// Small working replacement for the framework's GenericBEAPI.
package com.adventnet.nms.commonbe;

import java.util.Properties;

public interface GenericBEAPI {
    long checkHeartBeat();

    String registerForStandByServer(Properties standbyProps);

    void unregisterForStandByServer(String standbyID);
}
