// Small working replacement for the framework's FileConstants: the install root's conf folder.
package com.adventnet.nms.util;

import java.io.File;

public class FileConstants {
    public static final String CONF_ACTUALDIR = PureUtils.rootDir + File.separator + "conf" + File.separator;
}
