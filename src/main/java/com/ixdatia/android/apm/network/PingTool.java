package com.ixdatia.android.apm.network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One ICMP ping through the system ping command.
 */
public class PingTool {
    private static final Pattern TIME = Pattern.compile("time[=<]([0-9.]+)");

    /**
     * The round trip to the domain in milliseconds (rounded), or -1 when it does not answer.
     */
    public static int ping(String domain) {
        try {
            Process process = new ProcessBuilder("ping", "-c", "1", "-W", "3", domain).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = TIME.matcher(line);
                    if (m.find()) {
                        return Math.round(Float.parseFloat(m.group(1)));
                    }
                }
            } finally {
                process.destroy();
            }
        } catch (Exception ignored) {
        }
        return -1;
    }
}
