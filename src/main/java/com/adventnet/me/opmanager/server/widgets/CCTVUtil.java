/*
 * Maps a CCTV auth key to its user id through the CCTVAuthKey table.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

public class CCTVUtil {
    public static Long getUserIdFromCCTVAuthKey(String authKey) {
        String userId = OpManagerDBUtil.getRow("SELECT USERID FROM CCTVAuthKey WHERE AUTHKEY=?", authKey).get("USERID");
        // Returns null when no row matches; a non-numeric USERID throws NumberFormatException.
        return userId == null ? null : Long.valueOf(userId);
    }
}
