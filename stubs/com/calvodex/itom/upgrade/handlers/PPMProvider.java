// Small working replacement for the upgrade manager's PPMProvider: hands the upgrade pack named in the
// PPM properties to a peer, block by block; an empty block ends it.
package com.calvodex.itom.upgrade.handlers;

import com.calvodex.itom.upgrade.standalone.UpgradeManagerConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class PPMProvider {
    public static Map<Integer, PPMProvider> probeHandlers = new ConcurrentHashMap<>();
    private static final int BLOCK_SIZE = 64 * 1024;
    private final String ppmPath;
    private InputStream pack;

    public PPMProvider(String host, String ppmPath, long probeId) {
        this.ppmPath = ppmPath;
    }

    public synchronized byte[] process(PPMObject request) throws IOException {
        if (pack == null) {
            pack = new FileInputStream(ppmPath.isEmpty() ? packNamedInProperties() : ppmPath);
        }
        byte[] block = new byte[BLOCK_SIZE];
        int length = pack.readNBytes(block, 0, BLOCK_SIZE);
        if (length == 0) {
            close();
        }
        return Arrays.copyOf(block, length);
    }

    private String packNamedInProperties() throws IOException {
        Properties ppm = new Properties();
        try (InputStream in = new FileInputStream(UpgradeManagerConstants.PPM_PROPERTIES)) {
            ppm.load(in);
        }
        return new File(UpgradeManagerConstants.PPM_PROPERTIES).getParent() + File.separator + ppm.getProperty("PPM_NAME");
    }

    public synchronized void close() throws IOException {
        if (pack != null) {
            pack.close();
        }
    }
}
