/*
 * Looks up a managed object's name by its numeric id.
 */
package com.me.opmanager.itomee;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

public class OpmeeHandler {
    private static final OpmeeHandler instance = new OpmeeHandler();

    public static OpmeeHandler getInstance() {
        return instance;
    }

    public String getProbeName(String moid) {
        // The id must parse as a long; an unknown id returns null.
        return OpManagerDBUtil.getRow("SELECT NAME FROM ManagedObject WHERE MOID=?", Long.valueOf(moid)).get("NAME");
    }
}
