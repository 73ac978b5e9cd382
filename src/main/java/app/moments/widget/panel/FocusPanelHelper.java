package app.moments.widget.panel;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Switches between the soft keyboard and the panel below an input: a tap on the switch view shows
 * the panel and hides the keyboard, or, when the panel is shown, hides it and brings the keyboard
 * back. Focus on the input hides the panel.
 */
public class FocusPanelHelper {

    public interface FocusListener {
        void onFocusChanged(View v, boolean hasFocus);
    }

    public static void attach(final View panel, View switchView, final View focusView,
                              final FocusListener listener) {
        if (switchView != null) {
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (panel.getVisibility() == View.VISIBLE) {
                        panel.setVisibility(View.GONE);
                        focusView.requestFocus();
                        if (imm != null) {
                            imm.showSoftInput(focusView, 0);
                        }
                    } else {
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                        }
                        panel.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        focusView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    panel.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onFocusChanged(v, hasFocus);
                }
            }
        });
    }
}
