/*
 * Reads the database type out of the JDBC URL of a connection taken from NmsUtil.relapi; the
 * singleton holds no state.
 */
package com.adventnet.me.opmanager.operations.dbutil;

import com.adventnet.nms.util.NmsUtil;

import java.sql.SQLException;

public class ITOMDBParamUtil {
    private static final ITOMDBParamUtil instance = new ITOMDBParamUtil();

    public static ITOMDBParamUtil getInstance() {
        return instance;
    }

    // The database type named in the JDBC URL, e.g. "h2" for jdbc:h2:...
    public String getDBType(boolean fromConnection) throws SQLException {
        return NmsUtil.relapi.getConnection().getMetaData().getURL().split(":")[1];
    }
}
