// Small working replacement for the framework's SystemUtil: the server's console stream.
package com.adventnet.management.log;

import java.io.PrintStream;

public class SystemUtil {
    public static PrintStream cout = System.out;
}
