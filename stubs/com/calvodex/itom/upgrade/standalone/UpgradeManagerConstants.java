// Small working replacement for the upgrade manager's constants: the upgrade pack properties (PPM_NAME).
package com.calvodex.itom.upgrade.standalone;

import com.adventnet.nms.util.PureUtils;

import java.io.File;

public class UpgradeManagerConstants {
    public static final String PPM_PROPERTIES = PureUtils.rootDir + File.separator + "UpgradeManager" + File.separator + "ppm.properties";
}
