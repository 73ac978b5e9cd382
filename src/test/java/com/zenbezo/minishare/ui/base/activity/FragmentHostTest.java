package com.zenbezo.minishare.ui.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The fragment host the screens stand on: fragments in their containers, their lifecycle, results, pages, LiveData. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentHostTest {
    static final int CONTAINER = 0x7f0a0001;

    public static class HostActivity extends FragmentActivity {
        FrameLayout container;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
        }
    }

    public static class LoggingFragment extends Fragment {
        final List<String> events = new ArrayList<>();
        final List<String> results = new ArrayList<>();

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            events.add("attach");
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            events.add("create");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            events.add("createView");
            TextView view = new TextView(inflater.getContext());
            view.setText("page");
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            events.add("viewCreated");
        }

        @Override
        public void onResume() {
            events.add("resume");
        }

        @Override
        public void onPause() {
            events.add("pause");
        }

        @Override
        public void onDestroyView() {
            events.add("destroyView");
        }

        @Override
        public void onDetach() {
            events.add("detach");
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            events.add("hidden " + hidden);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results.add("result " + requestCode + " " + resultCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            results.add("permissions " + requestCode + " " + permissions[0]);
        }
    }

    @Test
    public void addedFragmentShowsItsViewInItsContainerAndFollowsTheActivity() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        LoggingFragment fragment = new LoggingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(CONTAINER, fragment, "f").commit();
        assertNull(fragment.getView());
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(activity.container, fragment.getView().getParent());
        assertEquals(List.of("attach", "create", "createView", "viewCreated", "resume"), fragment.events);
        assertTrue(fragment.isResumed());
        assertSame(fragment, activity.getSupportFragmentManager().findFragmentByTag("f"));

        activity.getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, fragment.getView().getVisibility());

        controller.pause().stop().destroy();
        assertEquals(List.of("attach", "create", "createView", "viewCreated", "resume", "hidden true",
                "pause", "destroyView", "detach"), fragment.events);
        assertEquals(0, activity.container.getChildCount());
    }

    @Test
    public void activityAndPermissionResultsReachTheFragmentThatAsked() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        LoggingFragment fragment = new LoggingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(CONTAINER, fragment).commitNow();

        Intent request = new Intent(Intent.ACTION_PICK);
        fragment.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        fragment.requestPermissions(new String[] {"android.permission.CAMERA"}, 5);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[] {"android.permission.CAMERA"}, new int[] {0});

        assertEquals(List.of("result 7 -1", "permissions 5 android.permission.CAMERA"), fragment.results);
    }

    @Test
    public void pagerKeepsNeighbourPagesMadeAndResumesOnlyTheCurrentOne() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        final LoggingFragment[] pages = {new LoggingFragment(), new LoggingFragment(), new LoggingFragment()};
        ViewPager pager = new ViewPager(activity);
        pager.setId(0x7f0a0002);
        activity.container.addView(pager);
        FragmentManager fm = activity.getSupportFragmentManager();
        pager.setAdapter(new FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }
        });

        assertTrue(pages[0].isResumed());
        assertSame(pager, pages[1].getView().getParent());
        assertFalse(pages[1].isResumed());
        assertFalse(pages[2].isAdded());

        pager.setCurrentItem(2, false);
        assertTrue(pages[2].isResumed());
        assertFalse(pages[1].isResumed());
        assertNull(pages[0].getView());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void liveDataDeliversOnTheMainLooperOnlyWhileItsOwnerIsStarted() throws Exception {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).create();
        MutableLiveData<String> data = new MutableLiveData<>();
        List<String> seen = new ArrayList<>();
        data.observe(controller.get(), seen::add);
        data.setValue("early");
        assertTrue(seen.isEmpty());

        controller.start();
        assertEquals(List.of("early"), seen);

        Thread worker = new Thread(() -> data.postValue("posted"));
        worker.start();
        worker.join();
        assertEquals(1, seen.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("early", "posted"), seen);

        controller.resume().pause().stop();
        data.setValue("while stopped");
        assertEquals(2, seen.size());
    }
}
