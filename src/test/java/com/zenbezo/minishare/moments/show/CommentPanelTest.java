package com.zenbezo.minishare.moments.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.circle.model.Circle;
import app.moments.widget.panel.FocusPanelHelper;
import app.popup.bottom.BottomPopupMenu;

import com.zenbezo.minishare.moments.show.keyBoardAbout.KPSwitchPanelLinearLayout;
import com.zenbezo.minishare.moments.show.keyBoardAbout.KPSwitchRootLinearLayout;
import com.zenbezo.minishare.ui.view.popviewbottom.SelectionCheckListener;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The comment input's picture panel and the report menu's cause checkboxes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommentPanelTest {

    @Test
    public void thePictureButtonSwapsTheKeyboardForThePanelAndTheKeyboardHidesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KPSwitchRootLinearLayout root = new KPSwitchRootLinearLayout(activity);
        KPSwitchPanelLinearLayout panel = new KPSwitchPanelLinearLayout(activity);
        panel.setVisibility(View.GONE);
        ImageView pictureButton = new ImageView(activity);
        EditText input = new EditText(activity);
        root.addView(input);
        root.addView(pictureButton);
        root.addView(panel, new LinearLayout.LayoutParams(-1, 300));
        final boolean[] focused = new boolean[1];
        FocusPanelHelper.attach(panel, pictureButton, input, (v, hasFocus) -> focused[0] = hasFocus);

        pictureButton.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        pictureButton.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(focused[0]);

        // The root shrinking by a keyboard's height hides a shown panel.
        pictureButton.performClick();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        assertEquals(View.VISIBLE, panel.getVisibility());
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void eachCheckedCauseIsKeptOnceUntilUnchecked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomPopupMenu menu = new BottomPopupMenu(activity);
        ArrayList<String> tags = new ArrayList<>();
        menu.optionListener = new CircleReportListener(tags, new Circle());
        CheckBox first = new CheckBox(activity);
        CheckBox third = new CheckBox(activity);
        first.setOnCheckedChangeListener(new SelectionCheckListener(menu, 0));
        third.setOnCheckedChangeListener(new SelectionCheckListener(menu, 2));

        first.setChecked(true);
        third.setChecked(true);
        assertEquals("[0, 2]", tags.toString());
        first.setChecked(false);
        assertEquals("[2]", tags.toString());
    }
}
