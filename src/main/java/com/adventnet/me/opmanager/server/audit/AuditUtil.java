/*
 * Writes rows to the AuditLog table. doAudit fills a Properties object with the operation id
 * looked up in OpManagerServerUtil.auditOperations, the current time, the user System and the
 * local host name. auditEntry then converts those values and inserts them with
 * OpManagerDBUtil.execute.
 */
package com.adventnet.me.opmanager.server.audit;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.util.FailOverUtil;

import java.util.Properties;

public class AuditUtil {
    private static final AuditUtil instance = new AuditUtil();

    public static AuditUtil getInstance() {
        return instance;
    }

    public void auditEntry(Properties auditProps) {
        // OPERATIONID, TIME and MOID must parse as numbers, or Integer.valueOf or Long.valueOf
        // throws NumberFormatException before any insert; LEVEL is read with get because doAudit
        // stores it as an Integer, which getProperty would return as null.
        OpManagerDBUtil.execute("INSERT INTO AuditLog (OPERATIONID, TIME, USERNAME, CLIENTADDRESS, MOID, DESCRIPTION, LEVEL) VALUES (?, ?, ?, ?, ?, ?, ?)",
                Integer.valueOf(auditProps.getProperty("OPERATIONID")), Long.valueOf(auditProps.getProperty("TIME")), auditProps.getProperty("USERNAME"),
                auditProps.getProperty("CLIENTADDRESS"), Long.valueOf(auditProps.getProperty("MOID")), auditProps.getProperty("DESCRIPTION"), auditProps.get("LEVEL"));
    }

    public void doAudit(String operation, String description, int level, String moid) {
        Properties auditProps = new Properties();
        // An operation missing from auditOperations yields the string "null" here, so auditEntry
        // throws instead of writing a row.
        auditProps.put("OPERATIONID", "" + OpManagerServerUtil.auditOperations.get(operation));
        auditProps.put("TIME", "" + System.currentTimeMillis());
        auditProps.put("USERNAME", "System");
        auditProps.put("CLIENTADDRESS", FailOverUtil.getLocalHostName());
        // Properties rejects null values, so a null moid throws NullPointerException at this
        // point.
        auditProps.put("MOID", moid);
        auditProps.put("DESCRIPTION", description);
        auditProps.put("LEVEL", level);
        auditEntry(auditProps);
    }
}
