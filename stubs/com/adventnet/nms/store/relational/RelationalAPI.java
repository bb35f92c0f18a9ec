// Small working replacement for the framework's RelationalAPI: one shared H2 connection (setting jdbcUrl).
package com.adventnet.nms.store.relational;

import com.adventnet.nms.util.PureUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class RelationalAPI {
    private Connection connection;

    public synchronized Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            String url = System.getProperty("jdbcUrl", "jdbc:h2:file:" + PureUtils.rootDir + "/db/opm;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
            connection = new org.h2.Driver().connect(url, new Properties());
        }
        return connection;
    }
}
