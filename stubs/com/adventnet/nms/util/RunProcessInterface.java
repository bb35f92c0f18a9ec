// Stand-in for the server's process runtime: a process module that can be shut down.
package com.adventnet.nms.util;

public interface RunProcessInterface {
    void shutDown();
}
