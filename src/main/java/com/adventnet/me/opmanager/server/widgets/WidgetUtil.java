/*
 * Maps a widget auth key to its user id through the WidgetAuthKey table.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

public class WidgetUtil {
    public static Long getUserIdFromWidgetAuthKey(String authKey) {
        String userId = OpManagerDBUtil.getRow("SELECT USERID FROM WidgetAuthKey WHERE AUTHKEY=?", authKey).get("USERID");
        // Returns null when no row matches; a non-numeric USERID throws NumberFormatException.
        return userId == null ? null : Long.valueOf(userId);
    }
}
