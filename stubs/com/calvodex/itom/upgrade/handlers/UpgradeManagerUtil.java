// Small working replacement for the upgrade manager's UpgradeManagerUtil: the servers' upgrade details
// in the UpgradeServerDetails table.
package com.calvodex.itom.upgrade.handlers;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.calvodex.itom.healthchecker.standalone.base.HealthCheckService;
import com.me.opmanager.itomee.OpmeeHandler;

import java.util.Map;

public class UpgradeManagerUtil {
    private static final UpgradeManagerUtil instance = new UpgradeManagerUtil();

    public static UpgradeManagerUtil getInstance() {
        return instance;
    }

    public void syncAdditionalServerDetails(long serverID, String serverMode, long buildNumber, String dbType, String lastUpgradeTime, int apmPluginBuildNumber,
            boolean isApmPluginCompatible, String remarks, String apmPluginServerMode, String buildVersion) {
        OpManagerDBUtil.execute("MERGE INTO UpgradeServerDetails (SERVERID, SERVERMODE, BUILDNUMBER, DBTYPE, LASTUPGRADETIME, APMPLUGINBUILDNUMBER, "
                + "ISAPMPLUGINCOMPATIBLE, REMARKS, APMPLUGINSERVERMODE, BUILDVERSION) KEY (SERVERID, SERVERMODE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                serverID, serverMode, buildNumber, dbType, lastUpgradeTime, apmPluginBuildNumber, isApmPluginCompatible, remarks, apmPluginServerMode, buildVersion);
    }

    public void checkAndClearUpgradeStatus(Long serverID, String serverMode, String upgradeStatus, boolean updateRemarks, String remarks) {
        OpManagerDBUtil.execute("UPDATE UpgradeServerDetails SET UPGRADESTATUS=? WHERE SERVERID=? AND SERVERMODE=?", upgradeStatus, serverID, serverMode);
        if (updateRemarks) {
            OpManagerDBUtil.execute("UPDATE UpgradeServerDetails SET REMARKS=? WHERE SERVERID=? AND SERVERMODE=?", remarks, serverID, serverMode);
        }
    }

    // Checks that the probe's server answers on its NAT address and keeps that as the peer's health.
    public void checkAndSendHealthCheckRequestToProbes(Long probeID, String serverRole) {
        Map<String, String> nat = OpManagerDBUtil.getInstance().getProbeNATDetails(OpmeeHandler.getInstance().getProbeName(String.valueOf(probeID)), serverRole);
        if (!nat.isEmpty()) {
            boolean isRunning = OpmCommonUtil.checkServerIsRunning(nat.get("natName"), nat.get("natPort"), "https".equalsIgnoreCase(nat.get("natProtocol")));
            HealthCheckService.getInstance().updatePeerStatus(serverRole, isRunning ? "200" : "503", isRunning ? "100" : "0", isRunning ? null : "not reachable");
        }
    }
}
