/*
 * Shows or hides an item's check icon, based on selection mode and checked state that subclasses
 * supply.
 */
package app.ui.checkable;

import android.view.View;
import android.widget.ImageView;

import com.brivanix.zapyago.R;

import app.ui.base.BaseItem;

public abstract class CheckableItem<T> extends BaseItem<T> {
    /**
     * Must be assigned before updateView runs, since every path of that method uses it.
     */
    public ImageView checkIcon;

    /**
     * 根据选择状态更新勾选的UI
     */
    public void updateView(T data) {
        if (isSelectMode()) {
            if (isItemChecked(data)) {
                checkIcon.setVisibility(View.VISIBLE);
                checkIcon.setImageResource(R.drawable.comm_checkbox_checked_bg);
            } else {
                checkIcon.setVisibility(View.VISIBLE);
                checkIcon.setImageResource(getUncheckedResId());
            }
        } else {
            // Outside selection mode, the icon takes no layout space.
            checkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 是否处于可选状态
     */
    public abstract boolean isSelectMode();

    /**
     * 判断某一项是否已选中
     */
    public abstract boolean isItemChecked(T data);

    /**
     * Subclasses may override this to use a different unchecked drawable.
     */
    public int getUncheckedResId() {
        return R.drawable.comm_checkbox_unchecked_bg;
    }
}
