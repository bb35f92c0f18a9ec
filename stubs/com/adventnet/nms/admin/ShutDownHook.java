// Stand-in for the server's process runtime: the hook that stops the server's processes at exit.
package com.adventnet.nms.admin;

public class ShutDownHook extends Thread {
}
