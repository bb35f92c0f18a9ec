// Small working replacement for the framework's FailOverUtil: the failover pair's addresses, this server's
// mode (setting serverMode), the failover status and the administrator mail.
package com.adventnet.nms.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.json.JSONObject;

public class FailOverUtil {
    public static String serverMode = System.getProperty("serverMode", "PRIMARY");
    public static Map<Integer, Integer> failoverStatus = new HashMap<>();
    private static Properties standby = new Properties();

    public static Properties JSONObjectToProperties(JSONObject json) {
        Properties props = new Properties();
        for (String key : json.keySet()) {
            props.setProperty(key, String.valueOf(json.get(key)));
        }
        return props;
    }

    public static void checkFailoverSettings(String host, int port, String protocol, boolean isPrimary) {
        Properties server = new Properties();
        server.setProperty("Host", host);
        server.setProperty("Port", String.valueOf(port));
        server.setProperty("Protocol", protocol);
        standby = server;
    }

    public static Map<String, Properties> getFailoverDetails() {
        Properties primary = new Properties();
        primary.setProperty("Host", getLocalHostName());
        primary.setProperty("Port", String.valueOf(NmsUtil.getWebServerPort()));
        primary.setProperty("Protocol", System.getProperty("webProtocol", "http"));
        Map<String, Properties> details = new HashMap<>();
        details.put("Primary Server", primary);
        details.put("Standby Server", standby);
        return details;
    }

    public static String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    public static void setServerMode(String mode) {
        serverMode = mode;
    }

    public static void updateFailoverStatus(int type, int status) {
        failoverStatus.put(type, status);
    }

    public static void sendMailToAdministrator(Map message) {
        Properties mail = NmsUtil.mailServerDetailsHash.get(1);
        if (mail == null) {
            throw new IllegalStateException("No mail server is configured");
        }
        Properties session = new Properties();
        session.setProperty("mail.smtp.host", mail.getProperty("mailserver", "localhost"));
        session.setProperty("mail.smtp.port", mail.getProperty("mailport", "25"));
        String user = mail.getProperty("mailuser", "");
        boolean auth = !user.isEmpty();
        session.setProperty("mail.smtp.auth", String.valueOf(auth));
        try {
            MimeMessage msg = new MimeMessage(Session.getInstance(session));
            msg.setFrom(new InternetAddress(mail.getProperty("fromaddress")));
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mail.getProperty("toaddress")));
            msg.setSubject((String) message.get("subject"));
            msg.setText((String) message.get("message"));
            Transport.send(msg, auth ? user : null, auth ? mail.getProperty("mailpassword", "") : null);
        } catch (MessagingException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
