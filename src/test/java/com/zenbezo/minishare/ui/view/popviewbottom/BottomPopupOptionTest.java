package com.zenbezo.minishare.ui.view.popviewbottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivanix.zapyago.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BottomPopupOptionTest {

    /** The bottom menu lists one button per option, reports the tapped index and cancels. */
    @Test
    public void showsOptionsAndReportsTheChosenOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomPopupOption popup = new BottomPopupOption(activity);
        popup.options = new String[] {"Camera", "Gallery"};
        List<Integer> chosen = new ArrayList<>();
        popup.listener = chosen::add;
        popup.showPopup();
        assertTrue(popup.popupWindow.isShowing());

        LinearLayout options = popup.popupWindow.getContentView().findViewById(R.id.layout_popup_add);
        assertEquals(2, options.getChildCount());
        Button second = options.getChildAt(1).findViewById(R.id.btn_popup_option);
        assertEquals("Gallery", second.getText().toString());
        second.performClick();
        assertEquals(List.of(1), chosen);

        popup.popupWindow.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(popup.popupWindow.isShowing());
    }
}
