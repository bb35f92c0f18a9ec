/*
 * Drives FailOverHelperServlet through TestServer with the isOpmFos property set and the server in
 * PRIMARY mode. Each test checks an operation's reply text or status, and its side effects on
 * files under root, database rows, audit counts and static state. The tests share JVM-wide
 * properties and static fields of FailOverUtil and NmsUtil. Each test that changes them therefore
 * relies on the @Before reset or undoes the change itself.
 */
package com.adventnet.me.opmanager.servlet;

import static org.junit.Assert.*;

import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;

public class FailOverHelperServletTest extends TestServer {
    static final String FHS = "/servlet/FailOverHelperServlet";

    /**
     * JUnit does not fix test order, so this clears the other mode flags and serverMode before
     * every test; both fosModeGates and shutdownProcessGoesStandby leave STANDBY behind.
     */
    @Before
    public void opmFos() {
        System.setProperty("isOpmFos", "true");
        System.clearProperty("isMickeyFos");
        System.clearProperty("serverRole");
        FailOverUtil.serverMode = "PRIMARY";
    }

    @Test
    public void getAsksForPost() throws Exception {
        // A request with no form body gets this message in place of a result.
        assertEquals("This method is not supported; use POST.", request(FHS, null).body);
    }

    @Test
    public void accessControl() throws Exception {
        // The edition flag is static, so it is reset straight away; while it is set, even
        // checkheartbeat is refused.
        NmsUtil.isRMMEdition = true;
        assertEquals(401, fhs("operation=checkheartbeat").status);
        NmsUtil.isRMMEdition = false;
        assertEquals(401, post(FHS + "?foAuth=wrong", "operation=checkheartbeat").status);
        assertEquals(401, post(FHS, "operation=checkheartbeat").status);
        // standbyprobestatus needs the regionID and eeAuthKey headers. Without them the reply is
        // 401 with Parameters missing, an unknown region gives 403 and a wrong key gives 401,
        // which line up with validateAuthKey returning null and false.
        Reply missing = post(FHS, "operation=standbyprobestatus");
        assertEquals(401, missing.status);
        assertTrue(missing.body.contains("Parameters missing"));
        assertEquals(403, post(FHS, "operation=standbyprobestatus", "regionID", "nowhere", "eeAuthKey", "k").status);
        probe(500, "probe-a", true);
        assertEquals(401, post(FHS, "operation=standbyprobestatus", "regionID", "region-c", "eeAuthKey", "wrong").status);
        // With a valid key, an unknown probe name is reported down rather than refused.
        assertEquals("down", post(FHS, "operation=standbyprobestatus&probeName=none&serverRole=STANDBY", "regionID", "region-c", "eeAuthKey", "key-c").body);
    }

    @Test
    public void fosModeGates() throws Exception {
        // Under isOpmFos the mail settings operation is closed. Heartbeat is refused once isOpmFos
        // is gone, even with isMickeyFos set, and as STANDBY auditFos is refused while
        // getFosDetails still answers.
        assertEquals(401, fhs("operation=fetchMailServerSettings").status);
        System.clearProperty("isOpmFos");
        assertEquals(401, fhs("operation=checkheartbeat").status);
        System.setProperty("isMickeyFos", "true");
        assertEquals(401, fhs("operation=checkheartbeat").status);
        FailOverUtil.serverMode = "STANDBY";
        assertEquals(401, fhs("operation=auditFos&mode=down&hostName=peer").status);
        assertEquals(200, fhs("operation=getFosDetails").status);
    }

    @Test
    public void checkHeartBeat() throws Exception {
        assertEquals("30000", fhs("operation=checkheartbeat").body);
    }

    @Test
    public void copyFile() throws Exception {
        Files.writeString(new File(root, "conf/copy.txt").toPath(), "copied text");
        assertEquals("copied text", fhs("operation=copyfile&fileName=conf/copy.txt").body);
        // A missing file gives an empty body, not an error status.
        assertEquals("", fhs("operation=copyfile&fileName=conf/missing.txt").body);
    }

    @Test
    public void pathsOutsideTheRootAreRefused() throws Exception {
        File outside = Files.createTempDirectory("outside").toFile();
        Files.writeString(new File(outside, "secret.txt").toPath(), "secret");
        // The link sits inside root but points outside, so its refusal shows that the check uses
        // the resolved path; conf/../ names root itself and is still refused.
        Files.createSymbolicLink(new File(root, "link").toPath(), outside.toPath());
        assertEquals(403, fhs("operation=copyfile&fileName=../secret.txt").status);
        assertEquals(403, fhs("operation=copyfile&fileName=link/secret.txt").status);
        assertEquals(403, fhs("operation=listdirectory&rootDirectory=conf/../").status);
        assertEquals(403, fhs("operation=listdirectory&rootDirectory=link").status);
    }

    @Test
    public void listDirectory() throws Exception {
        File logs = new File(root, "logs/old");
        logs.mkdirs();
        Files.writeString(new File(logs, "a.log").toPath(), "a");
        Files.writeString(new File(root, "logs/b.log").toPath(), "b");
        // \R splits on any line ending, so the count holds with CRLF as well.
        String[] lines = fhs("operation=listdirectory&rootDirectory=logs").body.split("\\R");
        assertEquals(new File(root, "logs").getCanonicalPath(), lines[0]);
        // The canonical path of the listed directory comes first, followed by the two files; the
        // subdirectory old adds no line of its own.
        assertEquals(3, lines.length);
        assertTrue(List.of(lines).contains(new File(logs, "a.log").getCanonicalPath()));
    }

    @Test
    public void failOverAddOnAndLicenceUpdateStayUnlicensed() throws Exception {
        // Both replies follow LicenseUtil.isAddonEnabled, which is always false.
        assertEquals("false", fhs("operation=getfailover").body);
        assertEquals("false", fhs("operation=licenseupdatecheck").body);
    }

    @Test
    public void registerAndUnregisterStandby() throws Exception {
        int monitoring = audits(701), shutdown = audits(702);
        // The reply is the new standby's id, with -1 meaning refused.
        String id = fhs(register("standby-a")).body;
        assertNotEquals("-1", id);
        // The host lands in the file that AgentDetailsUtil writes from the standbyprops parameter.
        assertTrue(Files.readString(new File(root, "conf/agent_standby.properties").toPath()).contains("HOSTNAME=standby-a"));
        // Only one standby can be registered at a time, and the refused attempt adds no audit row.
        assertEquals("-1", fhs(register("standby-b")).body);
        assertEquals(monitoring + 1, audits(701));
        assertEquals("standby-a", FailOverUtil.getFailoverDetails().get("Standby Server").getProperty("Host"));
        fhs("operation=unregisterstandby&standbyProps=" + id + "&standByHost=standby-a");
        assertEquals(shutdown + 1, audits(702));
        // Unregistering sets slot 2 of FailOverUtil.failoverStatus to -1.
        assertEquals(-1, (int) FailOverUtil.failoverStatus.get(2));
        // Once the first standby is gone, a new one is accepted; the last call removes it so that
        // later tests start without a standby.
        String next = fhs(register("standby-b")).body;
        assertNotEquals("-1", next);
        fhs("operation=unregisterstandby&standbyProps=" + next + "&standByHost=standby-b");
    }

    @Test
    public void probeTellsTheCentralAboutItsStandby() throws Exception {
        // With the server acting as probe-p, registering a standby adds a STANDBY row for moid 501
        // named after the standby host, and unregistering turns that row's status to SHUTDOWN.
        probe(501, "probe-p", true);
        asProbe("probe-p");
        String id = fhs(register("probe-standby")).body;
        String where = "FROM FailOverDetails WHERE ID=? AND SERVERMODE=?";
        assertEquals("probe-standby", value("SELECT NATNAME " + where, 501, "STANDBY"));
        assertEquals("STANDBY", value("SELECT STATUS " + where, 501, "STANDBY"));
        fhs("operation=unregisterstandby&standbyProps=" + id + "&standByHost=probe-standby&standByPort=8080&standByProtocol=http");
        assertEquals("SHUTDOWN", value("SELECT STATUS " + where, 501, "STANDBY"));
    }

    @Test
    public void shutdownProcessGoesStandby() throws Exception {
        useMailSink();
        List<String> stopped = new ArrayList<>();
        // The entry records Collector when it runs, so the list shows exactly what the shutdown
        // stopped.
        NmsUtil.runProcessModules.put("com.adventnet.nms.poll.Collector", () -> stopped.add("Collector"));
        int audited = audits(703);
        assertEquals("shutdownProcess Completed.", fhs("operation=shutdownprocess").body);
        assertEquals(List.of("Collector"), stopped);
        assertEquals("STANDBY", FailOverUtil.serverMode);
        assertEquals(audited + 1, audits(703));
        // The mail is sent in the background, so this polls up to 50 times at 100 ms intervals,
        // about five seconds in all.
        for (int i = 0; i < 50 && mails.stream().noneMatch(m -> m.contains("Subject: Primary server started")); i++) {
            Thread.sleep(100);
        }
        assertTrue(mails.stream().anyMatch(m -> m.contains("Subject: Primary server started")));
    }

    @Test
    public void doFailOver() throws Exception {
        int audited = audits(701);
        // The beserverdata keys are the ones DoFailOver.setBEServerData reads, and success is
        // audited under 701, like a registration.
        assertEquals("success", fhs("operation=dofailover&beserverdata={\"HOSTNAME\":\"standby-f\",\"WEBSERVER_PORT\":\"8080\",\"WEBPROTOCOL\":\"http\"}").body);
        assertEquals(audited + 1, audits(701));
    }

    @Test
    public void webnmsStarted() throws Exception {
        assertEquals("true", fhs("operation=webnmsStarted").body);
    }

    @Test
    public void deleteAndZipMLModels() throws Exception {
        File output = new File(root, "MLModels/output/deep");
        output.mkdirs();
        Files.writeString(new File(output, "model.bin").toPath(), "weights");
        File old = new File(root, "MLModels/output_7.zip");
        Files.writeString(old.toPath(), "old");
        assertEquals("success", fhs("operation=deleteAndZipMLModels").body);
        assertFalse(old.exists());
        // The new zip is named output_1.zip, the older output_7.zip is deleted, and the entries
        // keep the output/ prefix and the nested folders.
        try (ZipFile zip = new ZipFile(new File(root, "MLModels/output_1.zip"))) {
            assertNotNull(zip.getEntry("output/deep/model.bin"));
        }
    }

    @Test
    public void auditFOSOperation() throws Exception {
        int audited = audits(706);
        // The status is an auditOperations key: webclient.audit.fos.down maps to 706, and success
        // gives an empty body.
        assertEquals("", fhs("operation=auditFOSOperation&status=webclient.audit.fos.down").body);
        assertEquals(audited + 1, audits(706));
        // An unknown key becomes "null" in AuditUtil.doAudit, where Integer.valueOf throws, which
        // matches the reply starting with failed to Audit.
        assertTrue(fhs("operation=auditFOSOperation&status=no.such.key").body.startsWith("failed to Audit"));
    }

    @Test
    public void skipQPMOperation() throws Exception {
        assertEquals("Success", fhs("operation=skipQPMOperation&isEnabled=true").body);
        // The flag is written into skip_qpm_pre_check.properties.
        assertTrue(Files.readString(new File(root, "conf/skip_qpm_pre_check.properties").toPath()).contains("IS_ENABLED=true"));
    }

    /**
     * Builds the registerstandy form; the JSON keys are the ones DoFailOver.setBEServerData reads,
     * and the port is always 8080.
     */
    static String register(String host) {
        return "operation=registerstandy&standbyprops={\"HOSTNAME\":\"" + host + "\",\"WEBSERVER_PORT\":\"8080\",\"WEBPROTOCOL\":\"http\"}";
    }
}
