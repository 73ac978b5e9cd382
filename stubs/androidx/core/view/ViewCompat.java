// Stand-in for androidx.core.view.ViewCompat (androidx.core): hands on to the View API.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static final int TYPE_TOUCH = 0;
    public static final int TYPE_NON_TOUCH = 1;

    protected ViewCompat() {
    }

    public static void stopNestedScroll(View view, int type) {
        if (type == TYPE_TOUCH) {
            view.stopNestedScroll();
        }
    }

    public static void setFitsSystemWindows(View view, boolean fit) {
        view.setFitsSystemWindows(fit);
    }
}
