// Stand-in for the server's process runtime: the failover processes still starting (none here).
package com.adventnet.nms.startnms;

import java.util.HashSet;
import java.util.Set;

public class BeginSmallProcess {
    public static Set<String> failoverProcessSet = new HashSet<>();
}
