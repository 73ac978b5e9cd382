/*
 * Popup-menu listener that maps the cancel, copy and delete item ids to the matching
 * MessageActionCallback method. It passes along the Circle and Comment captured at construction.
 */
package app.ui.message;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.circle.model.Circle;
import app.circle.model.Comment;

import com.brivanix.zapyago.R;

public final class MessageMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MessageActionCallback callback;
    public final Circle message;
    public final Comment text;

    public MessageMenuListener(MessageActionCallback callback,Circle message,Comment text){
        this.callback=callback;
        this.message=message;
        this.text=text;
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        MessageActionCallback callback=this.callback;
        Circle message=this.message;
        Comment text=this.text;
        // Ids other than the three handled here are ignored, and a null callback turns every item
        // into a no-op.
        switch (item.getItemId()) {
            case R.id.cancle:
                if (callback != null)
                    callback.onCancel(text);
                break;
            case R.id.copy:
                if (callback != null)
                    callback.onCopy(message, text);
                break;
            case R.id.delete:
                if (callback != null)
                    callback.onDelete(message, text);
                break;
        }
        // Returning true reports every click as consumed, including unmatched ids.
        return true;
    }
}
