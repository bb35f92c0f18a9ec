// Small working replacement for the framework's BEFailOverManager: the failover key (setting failoverKey),
// the OPM FOS mode (setting isOpmFos) and the heartbeat scheduler.
package com.adventnet.nms.admin;

import com.adventnet.management.scheduler.Scheduler;

import java.util.ArrayList;

public class BEFailOverManager {
    private static final BEFailOverManager instance = new BEFailOverManager();

    public static BEFailOverManager getInstance() {
        return instance;
    }

    public boolean isValidKey(String key) {
        String failoverKey = System.getProperty("failoverKey");
        return failoverKey != null && !failoverKey.isEmpty() && failoverKey.equals(key);
    }

    public boolean isProbeToCentralRequest(String operation) {
        return "standbyUpdateInCentral".equals(operation) || "standbyprobestatus".equals(operation);
    }

    public boolean isOpmFos() {
        return Boolean.getBoolean("isOpmFos");
    }

    public void stopHeartBeatTasks() {
        for (Scheduler scheduler : new ArrayList<>(Scheduler.getSchedulerList())) {
            if ("HeartBeatScheduler".equals(scheduler.getName())) {
                scheduler.stopThis();
            }
        }
    }
}
