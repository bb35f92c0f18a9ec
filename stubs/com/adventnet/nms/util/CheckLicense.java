// Stand-in for the licence check: no licence update is ever reported applied; no key or setting passes it.
package com.adventnet.nms.util;

public class CheckLicense {
    private static final CheckLicense instance = new CheckLicense();

    public static CheckLicense getInstance() {
        return instance;
    }

    public boolean isLicenseUpdate() {
        return false;
    }
}
