/*
 * Receives the copy, delete and cancel choices of a message's popup menu; cancel gets only the
 * comment.
 */
package app.ui.message;

import app.circle.model.Circle;
import app.circle.model.Comment;

public interface MessageActionCallback {
    void onCopy(Circle message, Comment text);

    void onDelete(Circle message, Comment text);

    void onCancel(Comment text);
}
