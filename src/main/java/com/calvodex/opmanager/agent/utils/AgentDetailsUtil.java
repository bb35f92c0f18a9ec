/*
 * Turns the standbyprops request parameter, a JSON object, into Properties and stores them as a
 * file in the conf directory.
 */
package com.calvodex.opmanager.agent.utils;

import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class AgentDetailsUtil {
    // The agents read the standby server's address from conf/agent_standby.properties.
    public static void updateStandByServerDetails(HttpServletRequest request) {
        // The directory is created first so that the first write does not fail; the path is formed
        // by plain concatenation, so CONF_ACTUALDIR must end with a separator.
        new File(FileConstants.CONF_ACTUALDIR).mkdirs();
        try (OutputStream out = new FileOutputStream(FileConstants.CONF_ACTUALDIR + "agent_standby.properties")) {
            // Each call replaces the whole file; an IOException is only printed, so the caller is
            // not told.
            FailOverUtil.JSONObjectToProperties(new JSONObject(request.getParameter("standbyprops"))).store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
