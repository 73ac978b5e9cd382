/*
 * Click listener for a material error row that asks the holder's callback, cast to
 * MaterialFragment.RetryCallback, to retry; a callback of another type makes the click throw
 * ClassCastException.
 */
package app.chat.model;

import android.view.View;

import com.zenbezo.minishare.ui.activity.group.BaseMaterialViewHolder;
import com.zenbezo.minishare.ui.activity.group.MaterialFragment;

public final class MaterialErrorTapListener implements View.OnClickListener {
    public final BaseMaterialViewHolder.MaterialError holder;

    public MaterialErrorTapListener(BaseMaterialViewHolder.MaterialError holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        ((MaterialFragment.RetryCallback) holder.callback).onRetry();
    }
}
