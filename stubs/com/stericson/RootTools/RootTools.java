package com.stericson.RootTools;

import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the phone's root shell (a device, not rebuilt here). The system property
 * roottools.device names a directory that stands for the phone's file system: unset, the phone
 * has no root; set, root is given and paths under /system/ resolve inside that directory, while
 * the app's own paths stay as they are. /system is mounted read-only until remounted "rw".
 */
public class RootTools {
    public static final String DEVICE_PROPERTY = "roottools.device";
    private static final String SYSTEM_DIR = "/system/";

    private static boolean sSystemWritable = false;

    private static String device() {
        return System.getProperty(DEVICE_PROPERTY);
    }

    private static File resolve(String path) {
        return path.startsWith(SYSTEM_DIR) ? new File(device(), path) : new File(path);
    }

    private static boolean canWrite(String path, boolean remountAsRw) {
        if (device() == null) {
            return false;
        }
        if (remountAsRw) {
            remount(path, "rw");
        }
        return !path.startsWith(SYSTEM_DIR) || sSystemWritable;
    }

    public static boolean isRootAvailable() {
        return device() != null;
    }

    public static boolean isAccessGiven() {
        return device() != null;
    }

    /**
     * The root flag is ignored: this always gives the root shell and throws without root, whereas
     * the library starts a normal shell when given false.
     */
    public static Shell getShell(boolean root) throws IOException {
        return Shell.startRootShell();
    }

    public static void closeAllShells() throws IOException {
    }

    public static boolean remount(String path, String mountType) {
        if (device() == null || !resolve(path).exists()) {
            return false;
        }
        if (path.startsWith(SYSTEM_DIR)) {
            sSystemWritable = "rw".equalsIgnoreCase(mountType);
        }
        return true;
    }

    /**
     * preserveFileAttributes is ignored: Files.copy copies the contents and keeps no owner or
     * mode.
     */
    public static boolean copyFile(String source, String destination, boolean remountAsRw,
            boolean preserveFileAttributes) {
        if (!canWrite(destination, remountAsRw)) {
            return false;
        }
        try {
            Files.copy(resolve(source).toPath(), resolve(destination).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFileOrDirectory(String target, boolean remountAsRw) {
        if (!canWrite(target, remountAsRw)) {
            return false;
        }
        File file = resolve(target);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDirectory(target + File.separator + child.getName(), false);
            }
        }
        return file.delete();
    }
}
