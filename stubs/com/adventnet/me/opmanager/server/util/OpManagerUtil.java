// Stand-in for the service restart: the product's restart is a service-manager action, only announced here.
package com.adventnet.me.opmanager.server.util;

public class OpManagerUtil {
    private static final OpManagerUtil instance = new OpManagerUtil();

    public static OpManagerUtil getInstance() {
        return instance;
    }

    public void restartTheProduct() {
        System.out.println("Restart of the product requested");
    }
}
