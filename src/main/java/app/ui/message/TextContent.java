/*
 * Mutable holder for one CharSequence of message text.
 */
package app.ui.message;

public class TextContent {
    public CharSequence text;

    public TextContent(CharSequence text) {
        this.text = text;
    }
}
