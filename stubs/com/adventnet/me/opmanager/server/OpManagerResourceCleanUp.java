// Stand-in for the server's resource clean-up before its processes stop.
package com.adventnet.me.opmanager.server;

public class OpManagerResourceCleanUp {
    public static void resourceCleanUp() {
        System.out.println("Resources cleaned up");
    }
}
