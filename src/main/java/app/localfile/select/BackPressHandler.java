/*
 * One-method hook, onBackPressed, whose boolean result implementers define.
 */
package app.localfile.select;

public interface BackPressHandler {
    boolean onBackPressed();
}
