package com.zenbezo.minishare.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.im.sync.ImManager;
import app.scan.IntentManager;
import user.account.UserSession;
import app.start.HostResources;
import app.im.sync.LongPollWorker;
import app.transfer.SdkCore;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.chat.ChatActivity;
import com.zenbezo.minishare.ui.activity.group.GroupFirstFragment;
import com.zenbezo.minishare.ui.activity.group.MaterialFragment;
import com.zenbezo.minishare.ui.activity.zapyagopromotion.ZapyaGoPromotionAcitvity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Offline: the screens make no request to any server. */
    @Before
    public void goOffline() {
        HostResources.fix(RuntimeEnvironment.getApplication());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static HomeActivity openHome() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The home screen shows the group panel with its two pages and a closed settings drawer. */
    @Test
    public void homeShowsGroupPanelAndDrawer() {
        HomeActivity activity = openHome();
        GroupFirstFragment panel = activity.groupFirstFragment;
        assertNotNull(panel.getView());
        assertEquals(2, panel.pagerAdapter.getCount());
        assertTrue(panel.circleText.isSelected());
        // the games tab switches the pager and the tab selection
        panel.gameText.performClick();
        assertEquals(1, panel.viewPager.getCurrentItem());
        assertFalse(panel.circleText.isSelected());
        // the settings drawer holds the dashboard and starts closed
        assertNotNull(activity.findViewById(R.id.settings));
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
    }

    /** The first back only warns; a second one within 2.5 s leaves the app. */
    @Test
    public void secondBackQuits() {
        HomeActivity activity = openHome();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.dm_main_quit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Offline, the games page shows its no-network row. */
    @Test
    public void offlineGamesPageShowsNoNetworkRow() {
        HomeActivity activity = openHome();
        activity.groupFirstFragment.gameText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialFragment games = activity.groupFirstFragment.gameFragment;
        assertEquals(1, games.adapter.getItemCount());
        View row = games.recyclerView.getChildAt(0);
        assertEquals(activity.getString(R.string.comm_no_web), ((TextView) row.findViewById(R.id.error_msg)).getText().toString());
    }

    /** A push that carries a url opens the promotion page with it. */
    @Test
    public void pushWithUrlOpensPromotion() {
        HomeActivity activity = openHome();
        activity.onNewIntent(new Intent(activity, HomeActivity.class).putExtra("furl", "http://127.0.0.1:1/promo"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !ZapyaGoPromotionAcitvity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        assertEquals("http://127.0.0.1:1/promo", next.getExtras().getString("web_url_key"));
        // the promotion screen loads that page in its web view
        ZapyaGoPromotionAcitvity promotion = Robolectric.buildActivity(ZapyaGoPromotionAcitvity.class, next).setup().get();
        WebView page = promotion.findViewById(R.id.faq_webview);
        assertEquals("http://127.0.0.1:1/promo", shadowOf(page).getLastLoadedUrl());
    }

    /** A friend request notification opens the chat screen for that user's request. */
    @Test
    public void friendRequestNotificationOpensChat() {
        HomeActivity activity = openHome();
        IntentManager.getInstance().launchedIds.clear();
        activity.onNewIntent(new Intent(activity, HomeActivity.class).putExtra("userId", "u7").putExtra("action", "add_friend"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !ChatActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull(next);
        assertEquals("u7_" + UserSession.getInstance().getUsername(), next.getStringExtra("arg_user_id"));
        assertFalse(next.getBooleanExtra("arg_is_chat", true));
        IntentManager.getInstance().launchedIds.clear();
    }

    /** Leaving the home screen stops the IM polling and the transfer engine. */
    @Test
    public void destroyStopsImPollingAndEngine() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        LongPollWorker worker = new LongPollWorker();
        ImManager.getInstance().connectTask = worker;
        SdkCore.getInstance().engine.shutdownRequested = true;
        controller.pause().stop().destroy();
        assertFalse(worker.running);
        assertNull(ImManager.getInstance().connectTask);
        assertFalse(SdkCore.getInstance().engine.shutdownRequested);
    }
}
