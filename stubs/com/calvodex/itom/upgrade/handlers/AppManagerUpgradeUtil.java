// Small working replacement for the application-monitoring plug-in's upgrade constants.
package com.calvodex.itom.upgrade.handlers;

import com.adventnet.nms.util.PureUtils;

import java.io.File;

public class AppManagerUpgradeUtil {
    public static class Constants {
        public static final String APM_PPM_PROPERTIES = PureUtils.rootDir + File.separator + "AppManager" + File.separator + "UpgradeManager" + File.separator + "ppm.properties";
    }
}
