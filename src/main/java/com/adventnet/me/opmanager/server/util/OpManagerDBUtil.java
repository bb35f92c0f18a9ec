/*
 * Runs parameterised SQL on a connection from NmsUtil.relapi. prepare binds the arguments, getRow
 * turns the first result row into a map from label to string, and execute returns the update
 * count. Both print a SQLException and swallow it, so callers see an empty map or 0 rather than an
 * exception.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class OpManagerDBUtil {
    private static final OpManagerDBUtil instance = new OpManagerDBUtil();

    public static OpManagerDBUtil getInstance() {
        return instance;
    }

    public Map<String, String> getProbeNATDetails(String probeName, String serverRole) {
        // The quoted aliases become the map keys natName, natPort and natProtocol; an unknown
        // probe name or role yields an empty map.
        return getRow("SELECT NATNAME \"natName\", NATPORT \"natPort\", NATPROTOCOL \"natProtocol\" FROM FailOverDetails "
                + "WHERE ID=(SELECT MOID FROM ManagedObject WHERE NAME=?) AND SERVERMODE=?", probeName, serverRole);
    }

    public static Map<String, String> getRow(String query, Object... args) {
        Map<String, String> row = new HashMap<>();
        try (PreparedStatement stmt = prepare(query, args); ResultSet rs = stmt.executeQuery()) {
            // Only the first row is read and later rows are ignored; when there is no row, the map
            // stays empty.
            if (rs.next()) {
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // Keys are column labels, so an alias replaces the column name; every value
                    // arrives as a string, and SQL NULL arrives as null.
                    row.put(meta.getColumnLabel(i), rs.getString(i));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return row;
    }

    public static int execute(String query, Object... args) {
        try (PreparedStatement stmt = prepare(query, args)) {
            return stmt.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static PreparedStatement prepare(String query, Object... args) throws SQLException {
        PreparedStatement stmt = NmsUtil.relapi.getConnection().prepareStatement(query);
        for (int i = 0; i < args.length; i++) {
            // JDBC parameters count from 1, so args[0] fills the first ?; the number of args must
            // match the number of placeholders.
            stmt.setObject(i + 1, args[i]);
        }
        return stmt;
    }
}
