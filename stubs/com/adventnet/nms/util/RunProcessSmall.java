// Stand-in for the server's process runtime: the commands of the started processes.
package com.adventnet.nms.util;

import java.util.Vector;

public class RunProcessSmall {
    public static Vector<String> commandList = new Vector<>();
}
