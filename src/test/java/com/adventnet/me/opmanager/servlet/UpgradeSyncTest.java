/*
 * Tests the upgrade operations of FailOverHelperServlet against the shared embedded server. They
 * cover a chunked download of an upgrade pack through PPMObject exchanges, a plain file copy,
 * clearing the upgrade status in central, storing extra server details, and the file-permission
 * pre-check. Each test seeds files under root or rows in the database, calls the servlet, then
 * checks the reply or the stored values.
 */
package com.adventnet.me.opmanager.servlet;

import static com.adventnet.me.opmanager.server.util.OpManagerDBUtil.execute;
import static org.junit.Assert.*;

import com.calvodex.itom.upgrade.handlers.PPMObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class UpgradeSyncTest extends TestServer {
    @Before
    public void opmFos() {
        // Runs before each test. isMickeyFos is cleared because Boolean.getBoolean reads a missing
        // property as false, so a value set by another test cannot carry over.
        System.setProperty("isOpmFos", "true");
        System.clearProperty("isMickeyFos");
    }

    /**
     * Sends a serialized PPMObject carrying only the id. The reply is read as a 4-byte big-endian
     * length followed by that many bytes, and getInputStream is what sends the request.
     */
    static byte[] exchange(int id) throws Exception {
        PPMObject request = new PPMObject();
        request.setId(id);
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + "/servlet/FailOverHelperServlet?operation=copyfile&fileName=UpgradeManager/pack_2.ppm&foAuth=" + KEY).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/octet-stream");
        con.getOutputStream().write(PPMObject.serializeObject(request));
        try (DataInputStream in = new DataInputStream(con.getInputStream())) {
            return in.readNBytes(in.readInt());
        }
    }

    @Test
    public void upgradePackComesBackWhole() throws Exception {
        File upgrade = new File(root, "UpgradeManager");
        upgrade.mkdirs();
        byte[] pack = new byte[150_000];
        new Random(7).nextBytes(pack);
        Files.write(new File(upgrade, "pack_2.ppm").toPath(), pack);
        // ppm.properties names pack_2.ppm, the same file that exchange asks for.
        Files.writeString(new File(upgrade, "ppm.properties").toPath(), "PPM_NAME=pack_2.ppm\n");
        Files.writeString(new File(upgrade, "other.ppm").toPath(), "plain copy");
        // An exchange with id 100 is expected to answer a PPMObject with id 200.
        assertEquals(200, PPMObject.deSerializeObject(new ByteArrayInputStream(exchange(100))).getId());
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Each id 101 exchange returns the next block, and an empty block ends the loop. The
        // blocks joined together must equal the 150,000 bytes that Random seed 7 wrote.
        for (byte[] block = exchange(101); block.length > 0; block = exchange(101)) {
            received.write(block);
        }
        assertArrayEquals(pack, received.toByteArray());
        // other.ppm goes through the ordinary form copy and comes back as its text.
        assertEquals("plain copy", fhs("operation=copyfile&fileName=UpgradeManager/other.ppm").body);
    }

    @Test
    public void standbyUpdateInCentralClearsUpgradeStatus() throws Exception {
        probe(701, "probe-u", true);
        // The MOID 701 ties this standby row to the probe seeded above.
        execute("INSERT INTO FailOverDetails VALUES (?, ?, ?, ?, ?, ?, ?)", "standby-u", "http", 80, "SHUTDOWN", "STANDBY", 701, 0);
        execute("INSERT INTO UpgradeServerDetails (SERVERID, SERVERMODE, UPGRADESTATUS) VALUES (?, ?, ?)", 701, "STANDBY", "UPGRADING");
        // The reply is not checked; only its effect on UpgradeServerDetails is.
        fromProbe("customerName=probe-u&serverRole=STANDBY&status=STANDBY&umRemarks=upgraded");
        assertNull(value("SELECT UPGRADESTATUS FROM UpgradeServerDetails WHERE SERVERID=?", 701));
        assertEquals("upgraded", value("SELECT REMARKS FROM UpgradeServerDetails WHERE SERVERID=?", 701));
    }

    @Test
    public void syncUpgradeManagerAdditionalServerDetails() throws Exception {
        // apmPluginBuildNumber is left last so the test can end the form with "17" for a
        // successful call or with nothing for a failing one.
        String form = "operation=syncUpgradeManagerAdditionalServerDetails&serverID=9&serverMode=STANDBY&buildNumber=128700&lastUpgradeTime=2026-12-01"
                + "&isApmPluginCompatible=true&apmPluginServerMode=STANDBY&umRemarks=ok&buildVersion=12.8&apmPluginBuildNumber=";
        assertEquals("success", fhs(form + "17").body);
        // DBTYPE is not in the form, so the server fills it in, here as h2.
        assertEquals("h2", value("SELECT DBTYPE FROM UpgradeServerDetails WHERE SERVERID=?", 9));
        assertEquals("17", value("SELECT APMPLUGINBUILDNUMBER FROM UpgradeServerDetails WHERE SERVERID=?", 9));
        // The same form with an empty build number answers a failure text, while the row from the
        // first call stays in place.
        assertTrue(fhs(form).body.startsWith("failure. Reason"));
    }

    @Test
    public void checkFilePermissionsForUpgrade() throws Exception {
        File locked = new File(root, "conf/locked.jar");
        Files.writeString(locked.toPath(), "jar");
        // POSIX permissions only; on a file system without POSIX attributes this throws
        // UnsupportedOperationException.
        Files.setPosixFilePermissions(locked.toPath(), PosixFilePermissions.fromString("r--r--r--"));
        String answer = fhs("operation=checkFilePermissionsForUpgrade&uniqueId=u1").body;
        // The reply must name the read-only file's full path and must not carry the
        // skip_qpm_pre_check flag.
        assertTrue(answer.contains(locked.getPath()));
        assertFalse(answer.contains("skip_qpm_pre_check"));
    }
}
