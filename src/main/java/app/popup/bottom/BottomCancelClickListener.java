/*
 * Click listener for a bottom popup's cancel control. Any click dismisses the popup through the
 * BottomPopupOption it was built with.
 */
package app.popup.bottom;

import android.view.View;

import com.zenbezo.minishare.ui.view.popviewbottom.BottomPopupOption;

public class BottomCancelClickListener implements View.OnClickListener {
	public final BottomPopupOption option;

	public BottomCancelClickListener(BottomPopupOption option) {
		this.option = option;
	}

	@Override
	public void onClick(View v) {
		option.dismissPopup();
	}
}
