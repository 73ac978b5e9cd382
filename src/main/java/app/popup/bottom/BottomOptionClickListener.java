/*
 * Click listener bound to one option of a bottom popup. A click passes the stored index to the
 * popup's selection listener.
 */
package app.popup.bottom;

import android.view.View;

import com.zenbezo.minishare.ui.view.popviewbottom.BottomPopupOption;

public class BottomOptionClickListener implements View.OnClickListener {
	public final BottomPopupOption option;
	public final int index;

	public BottomOptionClickListener(BottomPopupOption option, int index) {
		this.option = option;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		BottomPopupOption.OptionSelectListener listener = option.listener;
		// If no listener is set, the click does nothing here.
		if (listener != null) {
			listener.onOptionSelected(index);
		}
	}
}
