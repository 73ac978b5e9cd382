package app.connection;

/**
 * Whether the group that this phone started (Wi-Fi hotspot or Wi-Fi Direct) is up.
 */
public class StartFlag {
    public boolean started;
}
