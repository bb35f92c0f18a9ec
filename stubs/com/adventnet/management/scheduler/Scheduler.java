// Stand-in for the framework's scheduler: the running schedulers (none are started here).
package com.adventnet.management.scheduler;

import java.util.Vector;

public class Scheduler {
    private static final Vector<Scheduler> schedulers = new Vector<>();
    private final String name;

    public Scheduler(String name) {
        this.name = name;
        schedulers.add(this);
    }

    public static Vector<Scheduler> getSchedulerList() {
        return schedulers;
    }

    public String getName() {
        return name;
    }

    public void stopThis() {
        schedulers.remove(this);
    }

    public void cleanUp() {
    }
}
