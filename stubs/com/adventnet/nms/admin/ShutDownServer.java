// Stand-in for the server's process runtime: the order in which the server's process modules start.
package com.adventnet.nms.admin;

import java.util.Arrays;
import java.util.Vector;

public class ShutDownServer {
    public Vector<String> getRunProcessInterface() {
        return new Vector<>(Arrays.asList("com.adventnet.nms.poll.Collector", "com.adventnet.me.opmanager.server.OpManagerProcess"));
    }
}
