// Small working replacement for the FOS framework's file-sync failure mail.
package com.adventnet.me.itom.framework.fos;

import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.NmsUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class RobocopyFileSyncFailureHandler {
    private static final RobocopyFileSyncFailureHandler instance = new RobocopyFileSyncFailureHandler();

    public static RobocopyFileSyncFailureHandler getInstance() {
        return instance;
    }

    public void sendSyncFailureEmail(String type, String totalSyncFailureInDays, String possibleReason, String host) {
        Map<String, String> message = new HashMap<>();
        message.put("subject", MessageFormat.format(NmsUtil.GetString("webclient.fos.filesync.failed.subject"), host));
        message.put("message", MessageFormat.format(NmsUtil.GetString("webclient.fos.filesync.failed.msg"), type, host, totalSyncFailureInDays, possibleReason));
        FailOverUtil.sendMailToAdministrator(message);
    }
}
