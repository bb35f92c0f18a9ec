// Small working replacement for the framework's NmsUtil: edition flags, server role, web port,
// messages, the database, the process modules and the mail server settings.
package com.adventnet.nms.util;

import com.adventnet.nms.store.relational.RelationalAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class NmsUtil {
    public static boolean isRMMEdition = Boolean.getBoolean("isRMMEdition");
    public static boolean isMSPEdition = Boolean.getBoolean("isMSPEdition");
    public static boolean isOPMCentral_OR_OPMPlusCentral = Boolean.getBoolean("isOPMCentral");
    public static boolean isShutdownRequestReceived = false;
    public static RelationalAPI relapi = new RelationalAPI();
    public static Map<String, RunProcessInterface> runProcessModules = new Hashtable<>();
    public static Map<Integer, Properties> mailServerDetailsHash = new HashMap<>();
    private static final Properties messages = new Properties();

    static {
        try (InputStream in = NmsUtil.class.getResourceAsStream("/NmsMessages.properties")) {
            messages.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File mailFile = new File(FileConstants.CONF_ACTUALDIR + "mailserver.properties");
        if (mailFile.exists()) {
            try (InputStream in = new FileInputStream(mailFile)) {
                Properties primary = new Properties();
                primary.load(in);
                mailServerDetailsHash.put(1, primary);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static int getServerRole() {
        return Integer.getInteger("serverRole", 1);
    }

    public static int getWebServerPort() {
        return Integer.getInteger("webServerPort", 8080);
    }

    public static String GetString(String key) {
        return messages.getProperty(key, key);
    }
}
