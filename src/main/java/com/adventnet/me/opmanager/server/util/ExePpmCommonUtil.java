/*
 * Lists every regular file below PureUtils.rootDir that fails the test in isWritable, one path per
 * line.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ExePpmCommonUtil {
    private static final ExePpmCommonUtil instance = new ExePpmCommonUtil();

    public static ExePpmCommonUtil getInstance() {
        return instance;
    }

    // The files under the install root that the upgrade could not overwrite, one a line.
    public String checkFilePermissionsForUpgrade(String uniqueId, boolean isWindows) throws IOException {
        try (Stream<Path> files = Files.walk(Paths.get(PureUtils.rootDir))) {
            // Directories are not tested. When every file passes, the result is the empty string,
            // and an error while walking the tree propagates as IOException.
            return files.filter(Files::isRegularFile).filter(file -> !isWritable(file, isWindows))
                    .map(file -> file + "\n").collect(Collectors.joining());
        }
    }

    private boolean isWritable(Path file, boolean isWindows) {
        try {
            // Off Windows a file must also carry the owner-write bit, so a mode 0444 file is
            // listed even when Files.isWritable passes for a privileged user; failing to read the
            // POSIX attributes counts as not writable.
            return Files.isWritable(file) && (isWindows || Files.getPosixFilePermissions(file).contains(PosixFilePermission.OWNER_WRITE));
        } catch (IOException e) {
            return false;
        }
    }
}
