/*
 * Serves src/main/webapp from an embedded Jetty on a free port. The static block runs once per
 * JVM, on the first use of this class or of a test class that extends it, so every test shares one
 * server, one temp install root and one database. The rootDir, failoverKey and centralUrl system
 * properties are set to that root and to the server itself before the webapp starts. Helpers post
 * forms to the servlets, seed probe rows and read single values back through OpManagerDBUtil. An
 * SMTP sink collects mail text into the shared mails list, and rows, properties and mails all
 * persist from one test to the next.
 */
package com.adventnet.me.opmanager.servlet;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

// The webapp as web.xml maps it, in an embedded Jetty, with a fresh install root; and a mail sink.
public class TestServer {
    /**
     * The value fhs sends as foAuth; it matches the failoverKey property set in the static block.
     */
    public static final String KEY = "test-failover-key";
    public static final File root;
    public static final int port;
    /**
     * The sink thread appends while test threads read, hence a copy-on-write list; it is never
     * cleared, so it also holds mails from earlier tests.
     */
    public static final List<String> mails = new CopyOnWriteArrayList<>();

    static {
        try {
            root = Files.createTempDirectory("opm").toFile();
            // The conf folder exists before any test writes into it, such as conf/locked.jar in
            // UpgradeSyncTest.
            new File(root, "conf").mkdirs();
            // Set before server.start(), so anything the webapp reads during startup already sees
            // the temp root and the key.
            System.setProperty("rootDir", root.getPath());
            System.setProperty("failoverKey", KEY);
            // Port 0 asks for any free port; the real one is known only after start() and is read
            // below.
            Server server = new Server(0);
            WebAppContext context = new WebAppContext("src/main/webapp", "/");
            // Parent-first class loading makes the webapp use the test classpath's classes, so it
            // shares static state such as OpManagerDBUtil's database and
            // NmsUtil.mailServerDetailsHash with the tests.
            context.setParentLoaderPriority(true);
            server.setHandler(context);
            server.start();
            port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            // The server is its own central, so calls a probe makes to central come back to this
            // same webapp.
            System.setProperty("centralUrl", "http://localhost:" + port);
        } catch (Exception e) {
            // A failed start leaves the class unusable; any later use in the JVM fails with
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static class Reply {
        public int status;
        public String body;
    }

    /**
     * The form is sent as raw UTF-8 bytes, so callers must URL-encode any values that need it.
     */
    public static Reply post(String path, String form, String... headers) throws Exception {
        return request(path, form.getBytes(StandardCharsets.UTF_8), headers);
    }

    /**
     * The key goes in the query string and the form in the body.
     */
    public static Reply fhs(String form, String... headers) throws Exception {
        return post("/servlet/FailOverHelperServlet?foAuth=" + KEY, form, headers);
    }

    /**
     * Headers come as name/value pairs, e.g. ("regionID", "region-c", "eeAuthKey", "key-c") sets
     * two headers; an odd count throws ArrayIndexOutOfBoundsException at headers[i + 1].
     */
    public static Reply request(String path, byte[] body, String... headers) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        for (int i = 0; i < headers.length; i += 2) {
            con.setRequestProperty(headers[i], headers[i + 1]);
        }
        // A null body leaves the request a GET; calling getOutputStream with doOutput set turns it
        // into a POST.
        if (body != null) {
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body);
            }
        }
        Reply reply = new Reply();
        reply.status = con.getResponseCode();
        // getInputStream throws for a status of 400 or above, so the error stream is read instead;
        // getErrorStream can return null, and that case gives an empty body.
        try (InputStream in = reply.status < 400 ? con.getInputStream() : con.getErrorStream()) {
            // The body is trimmed, so a trailing newline never affects comparisons such as
            // assertEquals("", ...).
            reply.body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        return reply;
    }

    /**
     * H2's MERGE ... KEY updates the row with that key or inserts it, so calling this again with
     * the same moid or name adds no duplicates. The ProbeAuthKey pair is always region-c/key-c,
     * the same pair asProbe and fromProbe use.
     */
    public static void probe(long moid, String name, boolean customer) {
        OpManagerDBUtil.execute("MERGE INTO ProbeAuthKey KEY (REGIONID) VALUES (?, ?)", "region-c", "key-c");
        OpManagerDBUtil.execute("MERGE INTO ManagedObject KEY (MOID) VALUES (?, ?)", moid, name);
        OpManagerDBUtil.execute("MERGE INTO RegionalServerInfo KEY (NAME) VALUES (?)", name);
        if (customer) {
            OpManagerDBUtil.execute("MERGE INTO CustomerInfo KEY (CUSTOMERNAME) VALUES (?)", name);
        }
    }

    // this server is a probe whose central is itself
    public static void asProbe(String name) {
        System.setProperty("serverRole", "2");
        System.setProperty("probeName", name);
        System.setProperty("regionID", "region-c");
        System.setProperty("eeAuthKey", "key-c");
    }

    /**
     * No foAuth is sent; the probe's region and key go as headers and must match the row that
     * probe() seeds. The operation is placed in front of the caller's form.
     */
    public static Reply fromProbe(String form) throws Exception {
        return post("/servlet/FailOverHelperServlet", "operation=standbyUpdateInCentral&" + form, "regionID", "region-c", "eeAuthKey", "key-c");
    }

    /**
     * Gives the first value of the row, which is only well defined because callers select a single
     * column; it is null when no row matches.
     */
    public static String value(String query, Object... args) {
        Map<String, String> row = OpManagerDBUtil.getRow(query, args);
        return row.isEmpty() ? null : row.values().iterator().next();
    }

    /**
     * COUNT(*) always yields a row, so value never returns null here and parseInt gets a number.
     */
    public static int audits(int operationId) {
        return Integer.parseInt(value("SELECT COUNT(*) FROM AuditLog WHERE OPERATIONID=?", operationId));
    }

    // the primary mail server: a plain SMTP server on loopback that keeps each mail's text
    public static synchronized void useMailSink() throws Exception {
        // Synchronized and keyed on mail server slot 1, so repeated or concurrent calls start at
        // most one sink.
        if (NmsUtil.mailServerDetailsHash.containsKey(1)) {
            return;
        }
        // A free port, which is stored below as the mail server's port.
        ServerSocket listener = new ServerSocket(0);
        Properties mail = new Properties();
        mail.setProperty("mailserver", "localhost");
        mail.setProperty("mailport", String.valueOf(listener.getLocalPort()));
        mail.setProperty("fromaddress", "opm@localhost");
        mail.setProperty("toaddress", "admin@localhost");
        mail.setProperty("mailpassword", "mail-secret");
        NmsUtil.mailServerDetailsHash.put(1, mail);
        // Connections are served one after another on this one thread.
        Thread sink = new Thread(() -> {
            while (true) {
                try (Socket socket = listener.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    // An SMTP client waits for this 220 greeting before it sends any command.
                    out.print("220 sink\r\n");
                    out.flush();
                    StringBuilder data = null;
                    for (String line; (line = in.readLine()) != null; out.flush()) {
                        if (data != null && !line.equals(".")) {
                            data.append(line).append('\n');
                        } else if (data != null) {
                            mails.add(data.toString());
                            data = null;
                            out.print("250 ok\r\n");
                        } else if (line.startsWith("DATA")) {
                            data = new StringBuilder();
                            out.print("354 go\r\n");
                        } else {
                            out.print(line.startsWith("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the thread, and no later mail is captured.
                    return;
                }
            }
        });
        // Daemon, so the endless accept loop does not keep the JVM alive after the tests finish.
        sink.setDaemon(true);
        sink.start();
    }
}
