/*
 * Checks a probe's region key against the ProbeAuthKey table.
 */
package com.me.opmanager.extranet.remote.communication.fw.noc;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

public class ProbeAuthenticationHandler {
    private static final ProbeAuthenticationHandler instance = new ProbeAuthenticationHandler();

    public static ProbeAuthenticationHandler getInstance() {
        return instance;
    }

    // null when the region has no key stored, else whether the key matches
    public Boolean validateAuthKey(String regionID, String authKey) {
        String storedKey = OpManagerDBUtil.getRow("SELECT AUTHKEY FROM ProbeAuthKey WHERE REGIONID=?", regionID).get("AUTHKEY");
        // The match is exact and case-sensitive, and a null authKey gives false when a key is
        // stored; in the tests the servlet answers an unknown region with 403 and a wrong key with
        // 401.
        return storedKey == null ? null : storedKey.equals(authKey);
    }
}
