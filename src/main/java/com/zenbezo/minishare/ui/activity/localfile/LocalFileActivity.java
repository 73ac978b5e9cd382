/*
 * Shows a tabbed browser of local content. A ViewPager holds the pages and a ScrollMenu holds the
 * tabs, and menu clicks and page changes keep the two in sync through selectPage and
 * onPageSelected. Back and left-title presses are first offered to the current page fragment,
 * through the BackPressHandler and SelectMediaChecker interfaces. When the role is a group role,
 * the title bar is replaced by a GroupHeaderFragment, the transfer record entry is shown, and
 * transfer-state broadcasts are displayed as a short-lived text line. Static fields are shared
 * across instances: a live-instance count, plus flags that one instance's onDestroy sets and
 * another's onResume reads.
 */
package com.zenbezo.minishare.ui.activity.localfile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.event.report.EventQueue;
import app.boot.AppContext;
import app.prompt.RoleState;
import app.localfile.FinishActivityRunnable;
import app.localfile.LocalFilePagerAdapter;
import app.localfile.OpenLocationRunnable;
import app.localfile.StartAnimationRunnable;
import app.localfile.select.BackPressHandler;
import app.localfile.select.ClearSelectable;
import app.localfile.select.PagerSwitcher;
import app.localfile.select.SelectMediaChecker;
import trans.records.HistoryCache;
import trans.records.PushManager;
import app.client.share.ui.view.scrollmenu.ScrollMenuListener;
import app.shared.client.view.widget.titlebar.TitleBarListener;
import app.permission.PermissionsKt;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.comm.preview.PreviewFragment;
import com.zenbezo.minishare.ui.activity.localfile.file.FileFragment;
import com.zenbezo.minishare.ui.activity.localfile.groupheader.GroupHeaderFragment;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.AloneLocationActivity;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;
import com.zenbezo.minishare.ui.activity.trans.TransActivity;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.FrameAnimationView;
import com.zenbezo.minishare.ui.view.scrollmenu.ScrollMenu;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 功能描述：本地资源列表，含各种分类类型
 */
public class LocalFileActivity extends BaseActivity implements TitleBarListener, ScrollMenuListener, ViewPager.OnPageChangeListener, SharedPreferences.OnSharedPreferenceChangeListener, GroupHeaderFragment.TransferStateListener {

    public static boolean isSingleInstance = true;  //当前是否只有一个本页面实例
    /**
     * Set by any instance's onDestroy and consumed by the next onResume of whichever instance
     * resumes. For example, closing a second instance stacked on a first makes the first clear its
     * current page's selection when it comes back.
     */
    public static boolean needClearSelect = false;
    /**
     * Counts live instances. It goes up in onCreate and down in onDestroy, and isSingleInstance is
     * recomputed from it.
     */
    public static int activeCount = 0;
    /**
     * True from the point a group header is shown until any instance is destroyed.
     */
    public static boolean groupHeaderShown = false;
    public TitleView titleView;
    public ScrollMenu scrollMenu;
    public ViewPager viewPager;
    public LocalFilePagerAdapter pagerAdapter;
    /**
     * Index of the last selected page. onPageSelected reads it to notify the outgoing page before
     * overwriting it.
     */
    public int currentPage = 0;
    public ConstraintLayout transRecordLayout;
    public FrameAnimationView transRecordAnimView;
    public View badgeView;
    public DmTextView shareTipView;
    public GroupHeaderFragment groupHeaderFragment;
    public int fromType; // intent_localfile_from value


    @Override
    public int getLayoutId() {
        return R.layout.activity_localfile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeCount++;
        // For example, a second instance opened over the first sees activeCount 2 and sets the
        // shared flag to false, and the first instance sets it back to true in onResume once the
        // second is gone.
        isSingleInstance = (activeCount == 1);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        // Stays -1 when the launcher did not pass the extra.
        fromType = intent.getIntExtra("intent_localfile_from", -1);
        boolean needPush = intent.getBooleanExtra("intent_need_push", false);
        if (needPush) {
            PushManager.getInstance().send(true);
        }
        // -1 means "no title". getTitleResId always picks one of three strings here, so the left
        // title is always set.
        int titleResId = getTitleResId();
        if (titleResId > -1) {
            titleView.setLeftTitle(titleResId);
        }
        // && binds tighter than ||, so the instance count and connected-peer checks apply only to
        // link mode. Host, guest and joined each qualify on their own. For example, link mode with
        // a single instance gives false, while joined with a single instance gives true.
        boolean small = (RoleState.getInstance().isGroupHost()
                || RoleState.getInstance().isGroupGuest()
                || RoleState.getInstance().isGroupJoined()
                || RoleState.getInstance().isGroupLinkMode() && activeCount > 1 && RoleState.getInstance().hasConnectedPeers());
        if (small) {
            // INVISIBLE keeps the title's layout space while the group header in layout_top is
            // shown instead.
            titleView.setVisibility(View.INVISIBLE);
            groupHeaderFragment = new GroupHeaderFragment();
            showFragment(R.id.layout_top, groupHeaderFragment, 1);
            groupHeaderShown = true;

        }
        if (small) {
            // Group roles also get the link-style menu and the transfer record entry, which is
            // otherwise left as the layout defines it.
            scrollMenu.switchToGroupLinkStyle();
            transRecordLayout.setVisibility(View.VISIBLE);
        }
        // Relies on initView having already assigned titleView, scrollMenu, transRecordLayout and
        // viewPager, because each is dereferenced here.
        pagerAdapter = new LocalFilePagerAdapter(mFragmentManager);
        viewPager.setAdapter(pagerAdapter);
        if (small) {
            // The receiver is created only in group roles. onDestroy unregisters it only when this
            // field is non-null.
            transferStateReceiver = new TransferStateReceiver();
            IntentFilter intentFilter = new IntentFilter("transfer.state.act");
            // The flags overload exists from Android O. RECEIVER_NOT_EXPORTED stops other apps'
            // broadcasts from reaching the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(transferStateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(transferStateReceiver, intentFilter);
            }
        }
        // Used only by TransferStateReceiver to hide the transfer text after a delay.
        handler = new Handler();

        historyPreferences = getSharedPreferences("history_preference", Context.MODE_PRIVATE);
        // Paired with the unregister call in onDestroy. Any key change refreshes the badge.
        historyPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    private int getTitleResId() {
        int resId = -1;
        // Select mode takes priority over remote-send mode, and anything else gets the plain local
        // title.
        if (RoleState.getInstance().isSelectMode()) {
            resId = R.string.localfile_select;
        } else if(RoleState.getInstance().isRemoteSendMode()) {
            resId = R.string.remote_send_mode;
        } else {
            resId = R.string.localfile_local;
        }
        return resId;
    }

    @Override
    public void initView() {
        super.initView();
        titleView = (TitleView) findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);
        scrollMenu = (ScrollMenu) findViewById(R.id.scrollmenu);
        scrollMenu.setOnScrollMenuListener(this);
        // Menu position is passed straight to selectPage, so this order fixes the page indexes: 0
        // app, 1 image, 2 video, 3 audio, 4 file. onResume's location mapping uses these numbers.
        scrollMenu.addMenuItem(R.drawable.scrollmenu_item_app, R.string.localfile_app);
        scrollMenu.addMenuItem(R.drawable.scrollmenu_item_image, R.string.comm_image);
        scrollMenu.addMenuItem(R.drawable.scrollmenu_item_video, R.string.comm_video);
        scrollMenu.addMenuItem(R.drawable.scrollmenu_item_audio, R.string.comm_audio);
        scrollMenu.addMenuItem(R.drawable.scrollmenu_item_file, R.string.comm_search);

        transRecordLayout = (ConstraintLayout) findViewById(R.id.layout_transrecord);
        transRecordAnimView = (FrameAnimationView) transRecordLayout.findViewById(R.id.history_enter_view);
        // Eight frames for the history entry animation, which setTransferState starts and stops.
        ArrayList<Integer> imageIds = new ArrayList<>();
        imageIds.add(R.drawable.history_entry_1);
        imageIds.add(R.drawable.history_entry_2);
        imageIds.add(R.drawable.history_entry_3);
        imageIds.add(R.drawable.history_entry_4);
        imageIds.add(R.drawable.history_entry_5);
        imageIds.add(R.drawable.history_entry_6);
        imageIds.add(R.drawable.history_entry_7);
        imageIds.add(R.drawable.history_entry_8);
        transRecordAnimView.addFrames(imageIds);
        transRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocalFileActivity.this, TransActivity.class);
                startActivity(intent);
                // Marks the history as seen once the transfer record screen is opened.
                HistoryCache.getInstance().setUpdated(false);
            }
        });
        badgeView = findViewById(R.id.view_badge);
        updateBadgeVisibility();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of five pages on each side covers all five tabs, so pages stay attached when
        // switching between them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(this);

        shareTipView = (DmTextView) findViewById(R.id.textview_sharetip);
        // In link mode the tip keeps whatever text the layout gives it.
        if (!RoleState.getInstance().isGroupLinkMode()) {
            shareTipView.setDmText(R.string.localfile_send_tip);
        }
        new Handler().postDelayed(new StartAnimationRunnable(this), 1500); // 分享提示动画

        transferStateText = (TextView) findViewById(R.id.textview_transferstate);
    }


    public TextView transferStateText;
    public TransferStateReceiver transferStateReceiver;
    public Handler handler;

    /**
     * Ignores repeats of the current state. 1 stops the animation, 0 starts it, and any other
     * value is only stored. Because lastState starts at 1, a first call with 1 does nothing, while
     * 0 starts the animation.
     */
    @Override
    public void setTransferState(int state) {
        if (state == lastState) return;
        lastState = state;
        if (lastState == 1) {
            transRecordAnimView.stopAnimation();
        }
        if (lastState == 0) {
            transRecordAnimView.startAnimation();
        }
    }

    /**
     * Shows the broadcast's "res_string" extra as HTML for 3 seconds.
     */
    public class TransferStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("res_string");
            transferStateText.setText(Html.fromHtml(state));
            transferStateText.setVisibility(View.VISIBLE);
            // Clearing pending callbacks cancels the previous hide. Each new message therefore
            // gets a full 3 seconds, rather than vanishing when an older timer fires.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    transferStateText.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }


    public void showPreviewFragment(PreviewFragment previewFragment) {
        // Previews go into the separate layout_fragment container, not into the pager.
        showFragment(R.id.layout_fragment, previewFragment, 0);
    }

    //返回当前的fragment
    private Fragment getCurrentFragment() {
        // Looks the fragment up through the adapter by the pager's current index. Back, left-title
        // and resume handling all rely on this.
        int currentItem = viewPager.getCurrentItem();
        Fragment item = pagerAdapter.getItem(currentItem);
        return item;
    }

    // 提示条向上移出的动画
    private TranslateAnimation getTipOutAnimation() {
        // Slides the tip from its own position up by one full height of itself, over 300 ms.
        // fillAfter keeps it at the end position instead of snapping back.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, -1.0F);
        animation.setDuration(300L);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Static bridge so code outside the class can obtain the private tip animation for a given
     * activity.
     */
    public static TranslateAnimation tipOutAnimationOf(LocalFileActivity activity) {
        return activity.getTipOutAnimation();
    }


    @Override
    public void onMenuItemClicked(int pos) {
        selectPage(pos);
    }

    public void selectPage(int page) {
        // Selecting the page already shown is a no-op.
        if (page == viewPager.getCurrentItem()) {
            return;
        }
        viewPager.setCurrentItem(page);
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getCurrentFragment();
        // The fragment gets the first chance. A false return means it did not consume the press,
        // and the activity then handles it.
        if (currentFragment != null && (currentFragment instanceof BackPressHandler)) {
            if (!((BackPressHandler) currentFragment).onBackPressed()) {
                handleBackPress();
            }
        } else {
            handleBackPress();
        }
    }

    /**
     * While the group header fragment is showing, back asks to break the link instead of leaving.
     * Any Exception or Error thrown here is printed and not rethrown.
     */
    public final void handleBackPress() {
        try {
            if (isFragmentShow(groupHeaderFragment)) {
                groupHeaderFragment.showBreakLinkDialog();
            } else {
                super.onBackPressed();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLeft() {
        // In select or group link mode, leaving with media still selected asks for confirmation
        // first. Only a confirmed dialog calls BaseActivity's onLeft.
        if (RoleState.getInstance().isSelectMode() || RoleState.getInstance().isGroupLinkMode()) {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null && (currentFragment instanceof SelectMediaChecker)
                    && ((SelectMediaChecker) currentFragment).hasSelectMedia()) {
                MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(this);
                builder.setTitle(R.string.comm_tip);
                builder.setMessage(R.string.localfile_exit_tip);
                builder.setNegativeButton(R.string.comm_cancel, null);
                builder.setPositiveButton(R.string.comm_sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invokeSuperOnLeft();
                    }
                });
                // Lets the user dismiss the dialog without choosing, which keeps the activity
                // open.
                builder.cancelable = true;
                Dialog dialog = builder.create();
                dialog.show();
            } else {
                Fragment currentFragment1 = getCurrentFragment();
                // Hides the file page's soft keyboard before leaving.
                if(currentFragment1 instanceof FileFragment){
                    ((FileFragment) currentFragment1).hideSoftBoard();
                }
                super.onLeft();
            }
        } else {
            Fragment currentFragment = getCurrentFragment();
            if(currentFragment instanceof FileFragment){
                ((FileFragment) currentFragment).hideSoftBoard();
            }
            super.onLeft();
        }

    }

    /**
     * Calls BaseActivity's onLeft directly, skipping this class's selection check. The dialog's
     * confirm button uses it.
     */
    private void invokeSuperOnLeft() {
        super.onLeft();
    }

    /**
     * Static bridge to the private call above, for code outside the class.
     */
    public static void superOnLeft(LocalFileActivity activity) {
        activity.invokeSuperOnLeft();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Records an analytics event on every page change.
        EventQueue.recordEvent(getApplicationContext(), "ZG-100-0023");
        // currentPage still holds the outgoing page at this point. For example, moving from page 1
        // to 3 calls switchPager on page 1's fragment, and only then is currentPage set to 3.
        Fragment currentFragment = pagerAdapter.getItem(currentPage);
        if (currentFragment instanceof PagerSwitcher) {
            ((PagerSwitcher) currentFragment).switchPager();
        }
        currentPage = position;
        // Moves the menu highlight to the new page. This is what keeps the menu in sync after a
        // swipe.
        scrollMenu.clickMenu(position, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The instance count drops before the flags below are set for whichever instance resumes
        // next.
        activeCount--;
        if (transferStateReceiver != null) {
            unregisterReceiver(transferStateReceiver);
        }
        viewPager.removeOnPageChangeListener(this);
        historyPreferences.unregisterOnSharedPreferenceChangeListener(this);
        // Tells the next resuming instance to clear its page's selection.
        needClearSelect = true;
        groupHeaderShown = false;
    }

    /**
     * Reads "history_update" from the app-wide "history_preference" file. true shows the badge,
     * and false or a missing key hides it. requireNonNull throws if the history cache singleton is
     * null.
     */
    public final void updateBadgeVisibility() {
        Objects.requireNonNull(HistoryCache.getInstance());
        badgeView.setVisibility(AppContext.appContext.getSharedPreferences("history_preference", Context.MODE_PRIVATE)
                .getBoolean("history_update", false) ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts at 1, so the history animation is treated as stopped until a 0 arrives.
     */
    public int lastState = 1;
    public SharedPreferences historyPreferences;

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed here because another instance may have been destroyed while this one was
        // paused.
        isSingleInstance = (activeCount == 1);
        if (needClearSelect) {
            needClearSelect = false;
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null && currentFragment instanceof ClearSelectable) {
                ((ClearSelectable) currentFragment).clearSelectState();
            }
        }

        // Location handling runs inside a lock on this activity.
        synchronized (this) {
            LocationFileManager locationFileManager = LocationFileManager.INSTANCE;
            if (locationFileManager.autoSelectAll) {
                // Location types map to tabs: 0 to image, 2 to video, 1 to audio, and 3 to 6 to
                // file. Type 7 selects no tab and takes the branch below, and any other type does
                // nothing.
                int locationType = locationFileManager.getLocationType();
                if (locationType == 0) {
                    selectPage(1);
                } else if (locationType == 2) {
                    selectPage(2);

                } else if (locationType == 1) {
                    selectPage(3);

                } else if (locationType == 3 || locationType == 4 || locationType == 5 || locationType == 6) {
                    selectPage(4);
                }
                if (locationType == 7) {
                    // With a connected peer, the location opens here after 200 ms. Otherwise
                    // AloneLocationActivity is started and this activity finishes 300 ms later.
                    if (RoleState.getInstance().hasConnectedPeers() && RoleState.getInstance().isConnected()) {
                        new Handler().postDelayed(new OpenLocationRunnable(this), 200);
                    } else {
                        startActivity(new Intent(this, AloneLocationActivity.class));
                        new Handler().postDelayed(new FinishActivityRunnable(this), 300);
                    }
                }

            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateBadgeVisibility();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2320) {
            // Only the first result is checked; an empty result array for request 2320 is
            // ignored.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PermissionsKt.showDeniedDialog(this, permissions, grantResults, false);
            }
        }
    }

}
