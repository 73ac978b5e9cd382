/*
 * Holds a bottom popup menu's items, window and listeners, and animates dimming of the host
 * window. ReportClickListener reads popupWindow and optionListener straight from these fields.
 * animateDim moves the window alpha from 1 to 0.5 to dim it, or from 0.5 back to 1 to restore it,
 * over 400 ms.
 */
package app.popup.bottom;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BottomPopupMenu {
    public String[] items;
    public Context context;

    public PopupWindow popupWindow;

    public OnOptionSelectedListener optionListener;
    public DismissCallback callback;

    public BottomPopupMenu(Context context) {
        this.context = context;
    }

    /**
     * 渐变调整窗口透明度（变暗或恢复）
     */
    public void animateDim(boolean isDim) {
        // The context must be an Activity, or this cast fails.
        Window window = ((Activity) context).getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Turns on the dim-behind flag before the alpha animation starts.
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ValueAnimator valueAnimator;
        if (isDim) {
            valueAnimator = ValueAnimator.ofFloat(1f, 0.5f);
        } else {
            valueAnimator = ValueAnimator.ofFloat(0.5f, 1f);
        }
        valueAnimator.setDuration(400);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();
                layoutParams.alpha = v;
                // Each frame writes the new alpha back, because changing layoutParams alone does
                // not apply it to the window.
                window.setAttributes(layoutParams);
            }
        });
        valueAnimator.start();
    }

    /**
     * Empty type; ReportClickListener casts it to CircleReportListener.
     */
    public interface OnOptionSelectedListener {
    }

    public interface DismissCallback {
    }
}
