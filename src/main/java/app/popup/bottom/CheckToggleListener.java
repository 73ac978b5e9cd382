/*
 * Click listener that flips a CheckBox's checked state, so a click on the view it is attached to
 * toggles the box.
 */
package app.popup.bottom;

import android.view.View;
import android.widget.CheckBox;

public class CheckToggleListener implements View.OnClickListener {

    public final CheckBox checkBox;

    public CheckToggleListener(BottomPopupMenu menu, CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
    }
}
