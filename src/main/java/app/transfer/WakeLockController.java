package app.transfer;

/**
 * A lock that keeps the device and its Wi-Fi awake while the engine runs; held by WakeLockHolder.
 */
public interface WakeLockController {
}
