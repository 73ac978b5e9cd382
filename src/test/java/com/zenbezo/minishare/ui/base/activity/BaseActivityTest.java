package com.zenbezo.minishare.ui.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.boot.AppContext;
import app.ui.throttle.ThrottledHandler;
import c.f.b.c.event.EventDispatcher;
import c.f.b.c.event.listener.EventListener;

import com.brivanix.zapyago.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity {
        final List<String> steps = new ArrayList<>();
        int refreshes;

        @Override
        public int getLayoutId() {
            return R.layout.activity_splash;
        }

        @Override
        public void initView() {
            steps.add(findViewById(R.id.splash_container) != null ? "view" : "no view");
        }

        @Override
        public void initData() {
            steps.add("data");
        }

        @Override
        public void initEventBusListener() {
            steps.add("listener");
            mEventBusListener = new EventListener();
        }

        @Override
        public void initRefreshHandler() {
            steps.add("refresh handler");
            mRefreshHandler = new ThrottledHandler<Screen>(this, 0) {
                @Override
                public void onThrottled() {
                    refreshes++;
                }
            };
        }
    }

    /**
     * onCreate lays out the screen, draws statusbar_bg under the status bar, then sets up views, data, the listener
     * and the refresh handler.
     */
    @Test
    public void setsUpInTheOrderOfItsComment() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("view", "data", "listener", "refresh handler"), screen.steps);
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        View bar = null;
        for (int i = 0; i < decor.getChildCount(); i++) {
            Drawable background = decor.getChildAt(i).getBackground();
            if (background != null && shadowOf(background).getCreatedFromResId() == R.drawable.statusbar_bg) {
                bar = decor.getChildAt(i);
            }
        }
        assertNotNull(bar);
        assertEquals(0, bar.getTop());
        assertTrue(bar.getHeight() > 0);
        assertSame(screen, AppContext.currentActivity);
        assertTrue(EventDispatcher.getInstance().listeners.contains(screen.mEventBusListener));
        // the first resume runs the refresh that onCreate marked as needed
        assertEquals(1, screen.refreshes);

        EventListener listener = screen.mEventBusListener;
        controller.pause().stop().destroy();
        assertFalse(EventDispatcher.getInstance().listeners.contains(listener));
        assertNull(screen.mRefreshHandler);
        assertTrue(screen.mIsDestroyed);
    }

    /** A refresh asked for while paused waits for the next resume, and several collapse into one. */
    @Test
    public void refreshWhilePausedWaitsForResume() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        screen.refresh();
        screen.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.refreshes);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.refreshes);
        screen.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, screen.refreshes);
    }
}
