/*
 * Focus listener for the moment detail panel whose constructor and onFocusChanged take no action.
 */
package app.moments.detail;

import android.view.View;

import app.moments.widget.panel.FocusPanelHelper;

import com.zenbezo.minishare.moments.detail.MomentsDetailFragment;

public class ViewFocusListener implements FocusPanelHelper.FocusListener {

    public ViewFocusListener(MomentsDetailFragment fragment) {
    }

    @Override
    public void onFocusChanged(View v, boolean hasFocus) {
    }

}
