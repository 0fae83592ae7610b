package com.ixdatia.android.apm.proc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Limits and counts of this process, read from /proc/self; -1 where they cannot be read.
 */
public class ProcessStats {

    public static int getMaxOpenFiles() {
        String line = findLine("/proc/self/limits", "Max open files");
        if (line == null) {
            return -1;
        }
        String[] parts = line.substring("Max open files".length()).trim().split("\\s+");
        try {
            return Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int getOpenFileCount() {
        String[] fds = new File("/proc/self/fd").list();
        return fds == null ? -1 : fds.length;
    }

    public static int getThreadCount() {
        String line = findLine("/proc/self/status", "Threads:");
        if (line == null) {
            return -1;
        }
        try {
            return Integer.parseInt(line.substring("Threads:".length()).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String findLine(String path, String prefix) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }
}
