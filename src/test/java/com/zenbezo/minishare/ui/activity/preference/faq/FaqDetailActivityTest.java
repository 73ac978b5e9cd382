package com.zenbezo.minishare.ui.activity.preference.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.brivanix.zapyago.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaqDetailActivityTest {

    Intent intent(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), FaqDetailActivity.class).putExtra("faq_type", type);
    }

    /** The FAQ list opens the detail screen of the tapped category. */
    @Test
    public void faqListOpensTheTappedCategory() {
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.preference_faq_storage_container).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaqDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("faq_type", 0));
    }

    /** A category lists its questions; a tap opens one answer and a second tap closes it. */
    @Test
    public void categoryListsQuestionsAndTapOpensAnswer() {
        FaqDetailActivity activity = Robolectric.buildActivity(FaqDetailActivity.class, intent(2)).setup().get();
        ListView list = activity.findViewById(R.id.preference_faq_detail_list);
        String[] questions = activity.getResources().getStringArray(R.array.faq_transfer_tite_list);
        assertEquals(questions.length, list.getAdapter().getCount());
        assertEquals(questions[0], ((String[]) list.getAdapter().getItem(0))[0]);

        shadowOf(list).performItemClick(0);
        assertTrue(activity.faqAdapter.getExplosion(0));
        shadowOf(list).performItemClick(1);
        assertFalse(activity.faqAdapter.getExplosion(0));
        assertTrue(activity.faqAdapter.getExplosion(1));
    }

    /** A type outside 1 to 4 is refused. */
    @Test(expected = RuntimeException.class)
    public void unknownTypeIsRefused() {
        Robolectric.buildActivity(FaqDetailActivity.class, intent(5)).setup();
    }
}
