// Small working replacement for the FOS framework's ITOMFosUtil: FOS on a shared folder (setting isMickeyFos),
// with its parameters in conf/fos_params.properties (SHARED_FOLDER_PATH, PEER_HOST, PEER_SSH_PORT,
// PEER_INSTALL_DIR, PRIMARY_POINT_OF_CONTACT, SECONDARY_POINT_OF_CONTACT).
package com.adventnet.me.itom.framework.fos;

import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.nms.admin.BEServerData;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.util.OpManagerFailoverUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class ITOMFosUtil {
    private static final ITOMFosUtil instance = new ITOMFosUtil();
    private static final String FOS_PARAMS = FileConstants.CONF_ACTUALDIR + "fos_params.properties";
    private Properties fosParams;
    public final Map<Long, String> probeSharedFolders = new ConcurrentHashMap<>();

    public static ITOMFosUtil getInstance() {
        return instance;
    }

    public boolean isMickeyFosEnabled() {
        return Boolean.getBoolean("isMickeyFos");
    }

    public boolean isInStandbyMode() {
        return "STANDBY".equals(FailOverUtil.serverMode);
    }

    public int getServerRole() {
        return NmsUtil.getServerRole();
    }

    public synchronized Properties getFosParams() {
        if (fosParams == null) {
            refreshActivatedNodesCache();
        }
        return fosParams;
    }

    public synchronized void refreshActivatedNodesCache() {
        Properties params = new Properties();
        try (InputStream in = new FileInputStream(FOS_PARAMS)) {
            params.load(in);
        } catch (IOException e) {
            System.out.println("No FOS parameters: " + e.getMessage());
        }
        fosParams = params;
    }

    // On the primary, the peer's install folder is recorded as the secondary's.
    public synchronized void updateSecondaryInstallDirToPrimary() {
        String peerInstallDir = getFosParams().getProperty("PEER_INSTALL_DIR");
        if (isInStandbyMode() || peerInstallDir == null) {
            return;
        }
        fosParams.setProperty("SECONDARY_INSTALL_DIR", peerInstallDir);
        try (OutputStream out = new FileOutputStream(FOS_PARAMS)) {
            fosParams.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void auditFosMonitorMode(String hostName) {
        audit("webclient.audit.fos.monitor", hostName);
    }

    public void auditFosDown(String hostName) {
        audit("webclient.audit.fos.down", hostName);
    }

    private void audit(String operation, Object... args) {
        AuditUtil.getInstance().doAudit(operation, MessageFormat.format(NmsUtil.GetString(operation), args), 3, "-1");
    }

    public void sendProbeStatusToCentral(String hostName, String status) {
        BEServerData be = new BEServerData();
        be.setHostAddress(hostName);
        be.setWebServerPort(NmsUtil.getWebServerPort());
        be.setWebProtocol(System.getProperty("webProtocol", "http"));
        OpManagerFailoverUtil.sendStandbyStatusToCentral(status, be, "STANDBY");
    }

    // The tray icon reads the server's mode and its peer from conf/trayicon.properties.
    public void syncTrayIcon(String hostName) {
        Properties tray = new Properties();
        tray.setProperty("SERVER_MODE", FailOverUtil.serverMode);
        tray.setProperty("PEER_HOST", hostName);
        try (OutputStream out = new FileOutputStream(FileConstants.CONF_ACTUALDIR + "trayicon.properties")) {
            tray.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean checkFolderWriteAccess(String folder) {
        if (folder == null) {
            return false;
        }
        try {
            File probe = File.createTempFile("fos_write_check", ".tmp", new File(folder));
            return probe.delete();
        } catch (IOException e) {
            return false;
        }
    }

    public String getPeerOpmFolderPath() {
        return getFosParams().getProperty("PEER_INSTALL_DIR");
    }

    public boolean testSSHConnection(FOSConstants.ServerType serverType) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(getFosParams().getProperty("PEER_HOST", "localhost"), Integer.parseInt(getFosParams().getProperty("PEER_SSH_PORT", "22"))), 5000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean doPrechecksAndMountSharedDirectoryInLocal() {
        return checkFolderWriteAccess(getFosParams().getProperty("SHARED_FOLDER_PATH"));
    }

    public Properties getPrimaryAndSecondaryPointOfContact() {
        Properties contacts = new Properties();
        for (String key : new String[]{"PRIMARY_POINT_OF_CONTACT", "SECONDARY_POINT_OF_CONTACT"}) {
            if (getFosParams().getProperty(key) != null) {
                contacts.setProperty(key, getFosParams().getProperty(key));
            }
        }
        return contacts;
    }

    public void updateProbeSharedFolderDetails(Long moid, String sharedFolder) {
        probeSharedFolders.put(moid, sharedFolder);
    }

    public void generateNotificationForFileSync(int status, String serviceIP) {
        audit("webclient.audit.fos.resync", serviceIP, status);
    }
}
