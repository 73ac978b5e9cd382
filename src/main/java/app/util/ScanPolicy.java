package app.util;

/**
 * Whether the Wi-Fi scanner may start a scan now; the app blocks scans while it drives the Wi-Fi
 * itself (joining or starting a group).
 */
public class ScanPolicy {
    public static volatile boolean scanBlocked;

    public static boolean isScanBlocked() {
        return scanBlocked;
    }
}
