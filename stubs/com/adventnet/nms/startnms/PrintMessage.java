// Stand-in for the server's process runtime: holds the server's shutdown hook.
package com.adventnet.nms.startnms;

import com.adventnet.nms.admin.ShutDownHook;

public class PrintMessage {
    public static ShutDownHook shutdown = new ShutDownHook();
}
