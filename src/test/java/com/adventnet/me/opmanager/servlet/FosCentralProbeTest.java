/*
 * Drives FailOverHelperServlet in the isMickeyFos mode, mostly on the central side of probe
 * failover. It covers standby reports from probes, probe status checks, audits, mail settings, FOS
 * details and the central address list a probe keeps. It shares static flags and properties with
 * the other servlet test. It therefore resets the mode in @Before and restores edition flags right
 * after using them.
 */
package com.adventnet.me.opmanager.servlet;

import static com.adventnet.me.opmanager.server.util.OpManagerDBUtil.execute;
import static org.junit.Assert.*;

import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.util.OpmPAMImpl;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.itom.healthchecker.standalone.base.HealthCheckService;
import com.calvodex.opmanager.server.util.OpManagerFailoverUtil;
import com.me.opmanager.extranet.remote.services.noc.DistributedNocUtil;
import com.me.opmanager.extranet.remote.topo.server.noc.ITOMRegionalServerTesterExt;
import com.me.opmanager.itomee.fw.EEWhitelistHNVUtil;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class FosCentralProbeTest extends TestServer {
    static final String FHS = "/servlet/FailOverHelperServlet";

    @Before
    public void sharedFolderFos() {
        System.clearProperty("isOpmFos");
        System.setProperty("isMickeyFos", "true");
        System.clearProperty("serverRole");
        FailOverUtil.serverMode = "PRIMARY";
    }

    /**
     * Returns the count as text, which is why it is compared with "1".
     */
    static String rows(long moid) {
        return value("SELECT COUNT(*) FROM FailOverDetails WHERE ID=?", moid);
    }

    @Test
    public void standbyUpdateInCentralInsertsThenUpdates() throws Exception {
        probe(601, "probe-c", true);
        int audited = audits(704);
        // The fields match the ones sendStandbyStatusToCentral posts, and the status is appended
        // per call.
        String form = "customerName=probe-c&serverRole=STANDBY&probeNATName=standby-c&probeNATPort=8443&probeNATProtocol=https&status=";
        assertEquals("Successfully standby status updated.", fromProbe(form + "ACTIVE").body);
        // A STANDBY report is whitelisted under the probe name with the suffix _SECONDARY.
        assertEquals("standby-c", EEWhitelistHNVUtil.getInstance().whitelist.get("probe-c_SECONDARY"));
        assertEquals(audited + 1, audits(704));
        // The cache key is probe-c/STANDBY, and STATE is an Integer, so it is read with get.
        assertEquals(5, DistributedNocUtil.getInstance().probeStatusCache.get("probe-c/STANDBY").get("STATE"));
        // With the central flag and immediateCommLossAlert set, a SHUTDOWN report also marks the
        // probe down in ITOMRegionalServerTesterExt.
        NmsUtil.isOPMCentral_OR_OPMPlusCentral = true;
        System.setProperty("immediateCommLossAlert", "true");
        fromProbe(form + "SHUTDOWN");
        NmsUtil.isOPMCentral_OR_OPMPlusCentral = false;
        // The second report updates the same row instead of adding one.
        assertEquals("1", rows(601));
        assertEquals("SHUTDOWN", value("SELECT STATUS FROM FailOverDetails WHERE ID=?", 601));
        assertTrue(ITOMRegionalServerTesterExt.getInstance().downProbes.contains("probe-c"));
    }

    @Test
    public void standbyUpdateInCentralNeedsAKnownProbe() throws Exception {
        String before = value("SELECT COUNT(*) FROM FailOverDetails");
        // An unknown customer name changes no row.
        fromProbe("customerName=ghost&serverRole=STANDBY&probeNATName=g&probeNATPort=80&probeNATProtocol=http&status=STANDBY");
        assertEquals(before, value("SELECT COUNT(*) FROM FailOverDetails"));
        probe(602, "probe-msp", false);
        // Under the MSP edition a PRIMARY report still inserts a row, but no whitelist entry is
        // made.
        NmsUtil.isMSPEdition = true;
        fromProbe("customerName=probe-msp&serverRole=PRIMARY&probeNATName=m&probeNATPort=80&probeNATProtocol=http&status=ACTIVE");
        NmsUtil.isMSPEdition = false;
        assertEquals("1", rows(602));
        assertNull(EEWhitelistHNVUtil.getInstance().whitelist.get("probe-msp_PRIMARY"));
    }

    @Test
    public void standbyProbeStatus() throws Exception {
        // standbyprobestatus is checked under isOpmFos, so this test switches mode for itself.
        System.setProperty("isOpmFos", "true");
        System.clearProperty("isMickeyFos");
        probe(603, "probe-s", true);
        // The third value is the port that gets probed: the PRIMARY row points at this test server
        // and reads running, while the STANDBY row points at port 1, where nothing is expected to
        // listen, and reads down.
        execute("INSERT INTO FailOverDetails VALUES (?, ?, ?, ?, ?, ?, ?)", "localhost", "http", port, "ACTIVE", "PRIMARY", 603, 0);
        execute("INSERT INTO FailOverDetails VALUES (?, ?, ?, ?, ?, ?, ?)", "localhost", "http", 1, "STANDBY", "STANDBY", 603, 0);
        String form = "operation=standbyprobestatus&probeName=probe-s&serverRole=";
        assertEquals("running", post(FHS, form + "PRIMARY", "regionID", "region-c", "eeAuthKey", "key-c").body);
        assertEquals("down", post(FHS, form + "STANDBY", "regionID", "region-c", "eeAuthKey", "key-c").body);
    }

    @Test
    public void auditFosTellsTheCentralFromAProbe() throws Exception {
        probe(604, "probe-f", true);
        asProbe("probe-f");
        int alive = audits(705), down = audits(706);
        // alive records the peer as the NATNAME of the STANDBY row and, with syncTrayIcon, writes
        // PEER_HOST to trayicon.properties.
        assertEquals("Audit entry added successfully", fhs("operation=auditFos&mode=alive&hostName=peer-f&syncTrayIcon=true").body);
        assertEquals("peer-f", value("SELECT NATNAME FROM FailOverDetails WHERE ID=? AND STATUS=?", 604, "STANDBY"));
        assertTrue(Files.readString(new File(root, "conf/trayicon.properties").toPath()).contains("PEER_HOST=peer-f"));
        fhs("operation=auditFos&mode=down&hostName=peer-f");
        // Each mode is audited once: alive under 705 and down under 706.
        assertEquals(alive + 1, audits(705));
        assertEquals(down + 1, audits(706));
    }

    @Test
    public void fetchMailServerSettingsEncryptsThePassword() throws Exception {
        useMailSink();
        // Two passes show that a repeated fetch still returns the password encrypted exactly once,
        // readable with OpmPAMImpl.
        for (int i = 0; i < 2; i++) {
            JSONObject mail = new JSONObject(fhs("operation=fetchMailServerSettings").body);
            assertNotEquals("mail-secret", mail.getString("mailpassword"));
            assertEquals("mail-secret", new OpmPAMImpl().encryptdecryptPassword(mail.getString("mailpassword"), "decrypt"));
        }
    }

    @Test
    public void getFosDetailsChecksPeerAndSharedFolder() throws Exception {
        File shared = Files.createTempDirectory("shared").toFile();
        // PEER_SSH_PORT names this server's port so that the peer check reaches a listener; the
        // cache must be refreshed after the file is written for the values to take effect.
        Files.writeString(new File(root, "conf/fos_params.properties").toPath(), "PEER_HOST=localhost\nPEER_SSH_PORT=" + port
                + "\nSHARED_FOLDER_PATH=" + shared + "\nPRIMARY_POINT_OF_CONTACT=central-p:8060\n");
        ITOMFosUtil.getInstance().refreshActivatedNodesCache();
        JSONObject details = new JSONObject(fhs("operation=getFosDetails").body);
        assertTrue(details.getBoolean("standbyServer_peerOpmFolderStatus"));
        assertTrue(details.getBoolean("standbyServer_sharedFolderStatus"));
        // The shared folder is empty, so delete succeeds and the next check fails.
        shared.delete();
        assertFalse(new JSONObject(fhs("operation=getFosDetails").body).getBoolean("standbyServer_sharedFolderStatus"));
        // With isDRServer, the PRIMARY_POINT_OF_CONTACT from the file is added to
        // centralAddresses.
        assertEquals("success", fhs("operation=centralStandbyUpdateInProbe&isDRServer=true").body);
        assertTrue(OpManagerFailoverUtil.getInstance().centralAddresses.contains("central-p:8060"));
    }

    @Test
    public void centralStandbyUpdateInProbe() throws Exception {
        // A host given without a port is stored with :8080.
        assertEquals("success", fhs("operation=centralStandbyUpdateInProbe&host=central-s").body);
        assertTrue(OpManagerFailoverUtil.getInstance().centralAddresses.contains("central-s:8080"));
        // Without fos_params.properties the isDRServer path has no contact address and replies
        // failure.
        new File(root, "conf/fos_params.properties").delete();
        ITOMFosUtil.getInstance().refreshActivatedNodesCache();
        assertEquals("failure", fhs("operation=centralStandbyUpdateInProbe&isDRServer=true").body);
    }

    @Test
    public void updateHealthCheckProgress() throws Exception {
        // The progress is stored as the string 40 in peerStatus.
        assertEquals("success", fhs("operation=updateHealthCheckProgress&healthStatusCode=2&progress=40&serverMode=STANDBY").body);
        assertEquals("40", HealthCheckService.getInstance().peerStatus.getProperty("PROGRESS"));
        // A non-numeric healthStatusCode gives a failure reply that includes a reason.
        assertTrue(fhs("operation=updateHealthCheckProgress&healthStatusCode=x").body.startsWith("failure. Reason"));
    }

    @Test
    public void sendmailAlertToActivePeer() throws Exception {
        useMailSink();
        fhs("operation=sendmailAlertToActivePeer&type=config&host=peer-m&totalSyncFailureInDays=3&possibleReason=disk full");
        // The mail names the host, the day count and the possible reason.
        assertTrue(mails.stream().anyMatch(m -> m.contains("File sync with peer-m failed") && m.contains("for 3 day(s). Possible reason: disk full")));
    }

    @Test
    public void fosReSyncStatus() throws Exception {
        int audited = audits(707);
        // Status 0 gives Success and one 707 audit, while a non-numeric status gives a reply
        // starting with Failure.
        assertEquals("Success", fhs("operation=fosReSyncStatus&status=0&serviceIP=192.0.2.7").body);
        assertEquals(audited + 1, audits(707));
        assertTrue(fhs("operation=fosReSyncStatus&status=none").body.startsWith("Failure"));
    }
}
