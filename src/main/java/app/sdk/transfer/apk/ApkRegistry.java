package app.sdk.transfer.apk;

/**
 * The lock under which received APKs are registered once their download finishes.
 */
public class ApkRegistry {
}
