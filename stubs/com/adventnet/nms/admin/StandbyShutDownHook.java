// Stand-in for the server's process runtime: the exit hook of a standby that has taken over.
package com.adventnet.nms.admin;

public class StandbyShutDownHook extends Thread {
    private static final StandbyShutDownHook instance = new StandbyShutDownHook();

    public static StandbyShutDownHook getInstance() {
        return instance;
    }
}
