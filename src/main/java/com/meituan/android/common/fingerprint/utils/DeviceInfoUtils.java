/*
 * Reads the first line of /proc/version and reshapes it into three lines with one regular
 * expression. Any read failure, or an empty file, yields the fixed text "Unavailable", so no
 * exception reaches the caller.
 */
package com.meituan.android.common.fingerprint.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceInfoUtils {
    private static final String PROC_VERSION = "/proc/version";
    /**
     * Four groups are captured: the kernel version; user@host, cut before the first dot of the
     * host; the build tag after the compiler's parentheses; and the rest of the line. Leading
     * PREEMPT and SMP words are skipped only when they appear in that order.
     */
    private static final Pattern KERNEL = Pattern.compile("\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(?:SMP\\s+)?(.+)");

    private DeviceInfoUtils() {
    }

    /**
     * The kernel version from /proc/version as "version\nuser@host #build\ndate" (the form that
     * Android's About screen shows), the raw line when it has another form, or "Unavailable".
     */
    public static String getFormattedKernelVersion() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(PROC_VERSION), 256);
            String line = reader.readLine();
            if (line == null) {
                return "Unavailable";
            }
            Matcher m = KERNEL.matcher(line);
            // A line in any other layout is returned whole instead of being dropped.
            if (!m.matches() || m.groupCount() < 4) {
                return line;
            }
            return m.group(1) + "\n" + m.group(2) + " " + m.group(3) + "\n" + m.group(4);
        } catch (Exception e) {
            return "Unavailable";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
