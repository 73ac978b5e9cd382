package com.zenbezo.minishare.ui.activity.group;

import android.os.Bundle;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.chat.model.AppBarOffsetListener;
import app.chat.model.CircleClickListener;
import app.chat.model.DelayedCircleInit;
import app.chat.model.DelayedCircleInitFast;
import app.chat.model.GameClickListener;
import app.chat.model.PagerChangeListener;
import app.prefs.DownloadPrefs;
import user.account.UserSession;

import com.brivanix.zapyago.R;
import com.google.android.material.appbar.AppBarLayout;
import com.zenbezo.minishare.moments.show.CircleFragment;
import com.zenbezo.minishare.ui.activity.transdevice.TransferDeviceListFragment;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's content: a title bar with the mode pages and their switch in a collapsing app
 * bar, and two tabbed pages, the moments (or the transfer device list when signed out) and the games.
 */
public class GroupFirstFragment extends BaseFragment {

    public static final String KEY_FCM_TOKEN = "fcm_token";

    public TitleView titleView;
    public View titleRightGroup;
    public AppBarLayout appBarLayout;
    public IndicatorSwitchView indicatorSwitchView;
    public ViewPager modePager;
    public TextView circleText;
    public TextView gameText;
    public View badgeView;
    public View tabLine;
    public ViewPager viewPager;
    public int screenWidth;
    // 1 send, 2 receive, 3 group; the mode switch stores it in the preferences
    public int mode;
    public Bitmap avatarBitmap;
    public FragmentManager mFragmentManager;
    public List<Fragment> fragments = new ArrayList<>();
    public ViewPagerAdapter pagerAdapter;
    public CircleFragment circleFragment;
    public MaterialFragment gameFragment;
    public TransferDeviceListFragment deviceListFragment;

    /** Callback of the mode switch: it sets the mode of this fragment. */
    public static class GroupFirstCallback implements IndicatorSwitchView.Callback {
        public final GroupFirstFragment fragment;

        public GroupFirstCallback(GroupFirstFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** Fills the pager with the moments page and the games page. */
    public static void initCirclePages(GroupFirstFragment fragment) {
        fragment.circleFragment = new CircleFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("arg_is_home", true);
        // the feed likes and unlikes as the signed-in user
        arguments.putString("arg_user_id", UserSession.getInstance().getUsername());
        fragment.circleFragment.setArguments(arguments);
        fragment.fragments.clear();
        fragment.fragments.add(fragment.circleFragment);
        fragment.fragments.add(fragment.gameFragment);
        fragment.pagerAdapter = new ViewPagerAdapter(fragment.mFragmentManager, fragment.fragments, fragment.getActivity());
        fragment.viewPager.setAdapter(fragment.pagerAdapter);
        fragment.viewPager.setCurrentItem(0, false);
        fragment.viewPager.setOffscreenPageLimit(fragment.fragments.size());
    }

    /** Keeps the push token; it goes to the server with the next profile upload. */
    public static void uploadFcmToken(String token) {
        DownloadPrefs.getInstance().editor.putString(KEY_FCM_TOKEN, token).apply();
    }

    /** Shows the chosen mode (send, receive or group) in the title bar. */
    public void updateTitleButtons() {
        if (titleView == null) {
            return;
        }
        titleView.setCenterTitle(mode == 1 ? R.string.be_sender : mode == 2 ? R.string.be_receiver : R.string.be_host);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_first;
    }

    @Override
    public void initView() {
        View root = getView();
        if (root == null) {
            return;
        }
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        mFragmentManager = getChildFragmentManager();
        titleView = root.findViewById(R.id.group_first_title);
        titleView.setLeftTitle(R.string.app_name);
        titleView.setOnTitleViewListener(this);
        titleRightGroup = root.findViewById(R.id.title_right_group);
        appBarLayout = root.findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this));
        indicatorSwitchView = root.findViewById(R.id.indicator_switch);
        mode = DownloadPrefs.getInstance().prefs.getInt(DownloadPrefs.KEY_MINISHARE_MODE, 1);
        // The mode pager's pages (send/receive, group, remote) follow the switch's three positions.
        modePager = root.findViewById(R.id.mode_pager);
        modePager.setAdapter(new ModeSelectViewPagerAdapter(mFragmentManager));
        indicatorSwitchView.setViewPager(modePager, new GroupFirstCallback(this));
        modePager.setCurrentItem(mode - 1, false);
        updateTitleButtons();
        circleText = root.findViewById(R.id.tab_circle);
        gameText = root.findViewById(R.id.tab_game);
        badgeView = root.findViewById(R.id.tab_badge);
        tabLine = root.findViewById(R.id.tab_line);
        circleText.setOnClickListener(new CircleClickListener(this));
        gameText.setOnClickListener(new GameClickListener(this));
        circleText.setSelected(true);
        viewPager = root.findViewById(R.id.group_first_pager);
        viewPager.addOnPageChangeListener(new PagerChangeListener(this));
        gameFragment = new MaterialFragment();
        // Moments need an account; without one the first page lists the transfer devices.
        viewPager.post(UserSession.getInstance().getAccount() != null
                ? new DelayedCircleInitFast(this) : new DelayedCircleInit(this));
    }
}
