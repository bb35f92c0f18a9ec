/*
 * Holds no state; isAddonEnabled ignores its argument.
 */
package com.adventnet.me.opmanager.server.util;

// The licence stays in force: no add-on is licensed here and no key or setting turns one on.
public class LicenseUtil {
    public boolean isAddonEnabled(String addonName) {
        return false;
    }
}
