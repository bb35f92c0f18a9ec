// Small working replacement for the framework's ConsoleOut: prints to the server console.
package com.adventnet.mfw;

public class ConsoleOut {
    public static void println(String message) {
        System.out.println(message);
    }
}
