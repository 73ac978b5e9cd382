/*
 * Retry handler for a material error row: a click casts the holder's callback to
 * MaterialFragment.RetryCallback and calls onRetry, so a callback of any other type makes the
 * click throw ClassCastException.
 */
package app.chat.model;

import android.view.View;

import com.zenbezo.minishare.ui.activity.group.BaseMaterialViewHolder;
import com.zenbezo.minishare.ui.activity.group.MaterialFragment;

public final class MaterialErrorClickListener implements View.OnClickListener {
    public final BaseMaterialViewHolder.MaterialError holder;

    public MaterialErrorClickListener(BaseMaterialViewHolder.MaterialError holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        ((MaterialFragment.RetryCallback) holder.callback).onRetry();
    }
}
