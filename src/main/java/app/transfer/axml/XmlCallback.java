package app.transfer.axml;

/**
 * Receives what a binary XML parser reads.
 */
public interface XmlCallback {
}
