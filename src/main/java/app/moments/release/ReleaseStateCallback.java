/*
 * Drives the release screen's delete zone, tipView, while photo tiles are dragged.
 * setDeleteZoneActive switches between a dark-red look with the delete_open icon and a light-red
 * look with the delete icon, swapping the text. setInputVisible shows or hides the zone, first
 * asking the input method manager to hide the keyboard.
 */
package app.moments.release;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.moments.release.MyCallBack;
import com.zenbezo.minishare.moments.release.ReleaseMomentFragment;

public class ReleaseStateCallback implements MyCallBack.DragListener {
    public final ReleaseMomentFragment fragment;

    public ReleaseStateCallback(ReleaseMomentFragment fragment) {
        this.fragment = fragment;
    }

    public void setDeleteZoneActive(boolean active) {
        if (active) {
            // Active state: dark-red background and an open-bin top drawable. The inactive state
            // below restores light red.
            fragment.tipView.setBackgroundResource(R.color.holo_red_dark);
            fragment.tipView.setText(fragment.getResources().getString(R.string.post_delete_tv_s));
            Drawable topDrawable = fragment.getResources().getDrawable(R.drawable.delete_open);
            fragment.tipView.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        } else {
            fragment.tipView.setText(fragment.getResources().getString(R.string.post_delete_tv_d));
            fragment.tipView.setBackgroundResource(R.color.holo_red_light);
            Drawable topDrawable = fragment.getResources().getDrawable(R.drawable.delete);
            fragment.tipView.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        }
    }

    /**
     *
     * @param targetVisible : 对view来说，可见时，true; 不可见时，false
     */
    public void setInputVisible(boolean targetVisible) {
        if (targetVisible) {
            Context context = fragment.getContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A true result from the hide call is taken as the keyboard having been open. In that
            // case the keyboard is requested on tipView and then hidden again for contentEdit.
            // tipView appears 600 ms later through a Handler on the current thread's looper;
            // otherwise it appears at once.
            boolean isKeyboardActive = imm.hideSoftInputFromWindow(fragment.tipView.getWindowToken(), 0);
            if (isKeyboardActive) {
                imm.showSoftInput(fragment.tipView, 0);
            }
            if (isKeyboardActive) {
                // 隐藏软键盘
                InputMethodManager imm1 = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(fragment.contentEdit.getWindowToken(), 0);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.tipView.setVisibility(View.VISIBLE);
                    }
                }, 600);
            } else {
                fragment.tipView.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding logs the remaining photo count and list, then removes the zone from the
            // layout with GONE.
            Log.e("还剩下几个？", fragment.photoList.size() + fragment.photoList.toString());
            fragment.tipView.setVisibility(View.GONE);
        }
    }
}
