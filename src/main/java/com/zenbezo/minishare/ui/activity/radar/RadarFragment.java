/*
 * Shows the users that a scan presenter finds, both as avatars placed in fixed radar slots and as
 * rows in a list. onStart posts the presenter's scan 500 ms later and starts the RadarView frame
 * loop, and onStop cancels both. updateUsers merges a batch of users of one count into usersByKey,
 * sorts hotspot-type entries first, and posts the view work to the main-thread handler. That work
 * fills free radar slots with scale-in animations, fades out slots left empty, then posts either a
 * list update or a hide runnable. A list row click goes through handleUserClick, which either asks
 * for a password or opens GroupLinkActivity. The QR buttons either request permissions or switch
 * to ScanActivity and finish the host activity.
 */
package com.zenbezo.minishare.ui.activity.radar;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.StringUtils2;
import app.event.job.AppHelper;
import app.event.report.EventReporter;
import user.account.TaskEntry;
import app.boot.AppContext;
import app.prompt.RoleState;
import image.cache.ImageCaches;
import app.scan.IntentManager;
import app.util.common.AppUtil;
import app.ui.radar.AlphaUpdateListener;
import app.ui.radar.FadeOutEndListener;
import app.ui.radar.FinishActivityRunnable;
import app.ui.radar.PasswordDialogListener;
import app.ui.radar.RadarClickListener;
import app.ui.radar.RadarHideRunnable;
import app.ui.radar.RadarListUpdater;
import app.core.main.ui.activity.radar.RadarPeerRemover;
import app.ui.radar.RadarScanPresenter;
import app.ui.radar.RadarScanView;
import app.ui.radar.ServerAddress;
import trans.records.HistoryCache;
import app.screen.ScreenMetrics;
import app.network.NetChecker;
import app.permission.PermissionsKt;

import com.brivanix.sdk.api.DmNetworkInfo;
import com.brivanix.sdk.api.DmWlanUser;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.comm.scan.ScanActivity;
import com.zenbezo.minishare.ui.activity.group.GroupLinkActivity;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.dialog.input.InputDialog;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Gets its presenter through setPresenter and registers itself as the RadarView callback in
 * initView.
 */
public class RadarFragment extends BaseFragment implements RadarScanView, RadarView.RadarCallback {
    public FrameLayout radarUsersLayout;
    public RadarView radarView;
    public TitleView titleView;
    public LinearLayout userListContainer;

    public Handler handler;
    public RadarScanPresenter presenter;
    public WlanUserAdapter userAdapter;

    /**
     * Backs the user ListView with its own list, which update replaces as a whole.
     */
    public class WlanUserAdapter extends BaseAdapter {
        private List<TaskEntry> mAdapterUsers = new ArrayList<>();

        private WlanUserAdapter() {
        }
        @Override // android.widget.Adapter
        public int getCount() {
            return this.mAdapterUsers.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return this.mAdapterUsers.get(position);
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across calls to update.
            return position;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is passed in, and keeps the looked-up
            // children in a ViewHolder stored as the view's tag.
            if (view == null) {
                view = LayoutInflater.from(RadarFragment.this.getContext()).inflate(R.layout.item_radar_list, viewGroup, false);
                DmCircularImageView mDmCircularImageView = (DmCircularImageView) view.findViewById(R.id.item_radar_avatar);
                TextView textView = (TextView) view.findViewById(R.id.item_radar_name);
                ImageView imageView = (ImageView) view.findViewById(R.id.item_radar_type);
                viewHolder = new ViewHolder(mDmCircularImageView, textView, imageView);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.nameView.setText(this.mAdapterUsers.get(position).name);
            // An entry with count 2 is assumed to carry a DmNetworkInfo payload, and one with
            // count 1 a DmWlanUser; any other payload type for these counts fails the cast.
            if (this.mAdapterUsers.get(position).count == 2) {
                int deviceType = ((DmNetworkInfo) this.mAdapterUsers.get(position).payload).deviceType;
                // Device types 1, 2 and 3 get the pc avatar resource, and every other value gets
                // the default avatar.
                if (deviceType == 3 || deviceType == 2 || deviceType == 1) {
                    viewHolder.avatarView.setImageBitmap(BitmapFactory.decodeResource(AppContext.app.getResources(), R.mipmap.zapya_sidebar_head_pc));
                } else {
                    viewHolder.avatarView.setImageBitmap(BitmapFactory.decodeResource(AppContext.app.getResources(), R.mipmap.zapya_sidebar_head_default));
                }
                viewHolder.typeView.setImageBitmap(BitmapFactory.decodeResource(RadarFragment.this.getResources(), R.mipmap.minishare_search_hotspot));
            } else if (this.mAdapterUsers.get(position).count == 1) {
                viewHolder.typeView.setImageBitmap(BitmapFactory.decodeResource(RadarFragment.this.getResources(), R.mipmap.minishare_search_wifi));
                DmWlanUser dmWlanUser = (DmWlanUser) this.mAdapterUsers.get(position).payload;
                try {
                    // The avatar URL is the string HistoryCache holds for the user's ip; if it
                    // does not parse as a URL, the catch below picks a bundled avatar instead.
                    AppHelper.displayImage(viewHolder.avatarView, new ServerAddress(new URL(HistoryCache.getInstance().getSavedValue(dmWlanUser.ip)), dmWlanUser.platform), ImageCaches.getHistoryCache(), null);
                } catch (MalformedURLException e2) {
                    // The platform string is matched case-insensitively by upper-casing it, so
                    // "Android phone" becomes "ANDROID PHONE", matches "ANDROID" and gets the
                    // default avatar; platforms matching none of the three markers get the pc
                    // avatar.
                    if (((DmWlanUser) this.mAdapterUsers.get(position).payload).platform.toUpperCase().contains("ANDROID") || ((DmWlanUser) this.mAdapterUsers.get(position).payload).platform.toUpperCase().contains("IPHONE OS") || ((DmWlanUser) this.mAdapterUsers.get(position).payload).platform.toUpperCase().contains("WINAPP/WINDOWS PHONE")) {
                        viewHolder.avatarView.setImageBitmap(BitmapFactory.decodeResource(AppContext.app.getResources(), R.mipmap.zapya_sidebar_head_default));
                    } else {
                        viewHolder.avatarView.setImageBitmap(BitmapFactory.decodeResource(AppContext.app.getResources(), R.mipmap.zapya_sidebar_head_pc));
                    }
                }
            }
            return view;
        }

        /**
         * Copies the given list rather than keeping it, then refreshes the ListView; like any
         * adapter change it must run on the main thread.
         */
        public void update(List<TaskEntry> list) {
            this.mAdapterUsers.clear();
            this.mAdapterUsers.addAll(list);
            notifyDataSetChanged();
        }

        public class ViewHolder {
            public DmCircularImageView avatarView;
            public TextView nameView;
            public ImageView typeView;

            public ViewHolder(DmCircularImageView dmCircularImageView, TextView textView, ImageView imageView) {
                this.avatarView = dmCircularImageView;
                this.nameView = textView;
                this.typeView = imageView;
            }
        }
    }

    /**
     * Builds one radar slot view: a FrameLayout placed so that the avatar is centred on
     * peer.position, holding the avatar, a one-line name label, a type badge and, for a slot with
     * no user, a 5 GHz badge.
     */
    public final View createUserView(RadarView.RadarPeer peer) {
        LinearLayout linearLayout = new LinearLayout(AppContext.app);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        DmCircularImageView dmCircularImageView = new DmCircularImageView(AppContext.app);
        dmCircularImageView.setImageBitmap(peer.avatar);
        dmCircularImageView.setId(R.id.radar_avatar_id);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(peer.size.x, peer.size.y);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        dmCircularImageView.setLayoutParams(layoutParams);
        linearLayout.addView(dmCircularImageView);
        // The label is 20 px wider than the avatar is tall, and this width also drives the
        // horizontal centring below.
        int i = peer.size.y + 20;
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(i, -2);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        TextView textView = new TextView(AppContext.app);
        textView.setText(peer.userId);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#ff282828"));
        textView.setLayoutParams(layoutParams2);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the label uses 11sp text.
        textView.setTextSize(2, 11.0f);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxWidth(i);
        linearLayout.addView(textView);
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize((int) TypedValue.applyDimension(2, 13.0f, AppUtil.getAppResources().getDisplayMetrics()));
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        FrameLayout frameLayout = new FrameLayout(AppContext.app);
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(-2, -2);
        // With size (100,100) at position (300,200): i is 120, leftMargin is 300-60 = 240 and
        // topMargin is 200-50 = 150, so the column is centred on x and the avatar's middle sits at
        // y.
        layoutParams3.leftMargin = peer.position.x - (i / 2);
        layoutParams3.setMarginStart(peer.position.x - (i / 2));
        layoutParams3.topMargin = peer.position.y - (peer.size.y / 2);
        frameLayout.setLayoutParams(layoutParams3);
        frameLayout.addView(linearLayout);
        // The type badge is 18dp, top-centred and shifted 12dp right and 8dp down; it gets an
        // image only when the peer has info with count 2 (hotspot icon) or count 1 (wifi icon).
        ImageView view = new ImageView(getContext());
        FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(ScreenMetrics.dpToPx(18.0f), ScreenMetrics.dpToPx(18.0f));
        layoutParams4.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams4.leftMargin = ScreenMetrics.dpToPx(12.0f);
        layoutParams4.topMargin = ScreenMetrics.dpToPx(8.0f);
        view.setLayoutParams(layoutParams4);
        TaskEntry entry = peer.info;
        if (entry != null) {
            if (entry.count == 2) {
                StringUtils2.setIconResource(AppContext.app, R.mipmap.minishare_search_hotspot, view);
            } else if (peer.info.count == 1) {
                StringUtils2.setIconResource(AppContext.app, R.mipmap.minishare_search_wifi, view);
            }
        }
        frameLayout.addView(view);
        // A slot with no user gets an 18dp top-start badge, which shows the 5 GHz icon only when
        // NetChecker reports 5 GHz support; otherwise an empty ImageView is added.
        if (peer.info == null) {
            ImageView view2 = new ImageView(getActivity());
            FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(ScreenMetrics.dpToPx(18.0f), ScreenMetrics.dpToPx(18.0f));
            layoutParams5.gravity = Gravity.TOP | Gravity.START;
            layoutParams5.leftMargin = ScreenMetrics.dpToPx(4.0f);
            layoutParams5.topMargin = ScreenMetrics.dpToPx(4.0f);
            view2.setScaleType(ImageView.ScaleType.FIT_XY);
            view2.setLayoutParams(layoutParams5);
            boolean is5G = NetChecker.isWifi5GhzSupported(getActivity());
            if (is5G) {
                view2.setImageResource(R.drawable.wifi_5g_icon);
            }
            frameLayout.addView(view2);
        }
        // updateUsers reads this holder back when it reuses the view for another user; the avatar
        // is found by R.id.radar_avatar_id instead.
        frameLayout.setTag(new RadarItemHolder(dmCircularImageView, textView, view));
        return frameLayout;
    }

    /**
     * Keeps the label and the type badge of a radar slot view so both can be changed in place when
     * the slot is reassigned.
     */
    public class RadarItemHolder {
        public TextView nameView;
        public ImageView iconView;

        public RadarItemHolder(DmCircularImageView dmCircularImageView, TextView textView, ImageView imageView) {
            this.nameView = textView;
            this.iconView = imageView;
        }
    }

    /**
     * Current users keyed by tag, kept across calls to updateUsers; each call only drops entries
     * whose count matches its own count argument.
     */
    public Map<String, TaskEntry> usersByKey = new HashMap<>();
    /**
     * Radar slots; updateUsers only reads this list and changes the peers in it, setting their
     * info, userId and view.
     */
    public List<RadarView.RadarPeer> radarItems = new ArrayList<>(6);
    public View contentView;
    public static final int defaultFlag;

    @Override
    public void setPresenter(RadarScanPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_radar;
    }

    /**
     * Does nothing when the fragment has no view yet; otherwise it wires the radar callback,
     * title, list adapter and QR buttons.
     */
    @Override
    public void initView() {
        if (getView() != null) {
            this.radarView = (RadarView) getView().findViewById(R.id.radar_view);
            this.radarView.setRadarCallback(this);
            this.radarUsersLayout = (FrameLayout) getView().findViewById(R.id.radar_users);
            this.titleView = (TitleView) getView().findViewById(R.id.radar_title);
            this.titleView.setLeftImage(false);
            this.titleView.setLeftTitle(RoleState.getInstance().getTitleResId());
            this.titleView.setOnTitleViewListener(this);
            this.userListContainer = (LinearLayout) getView().findViewById(R.id.radar_user_list_container);
            ListView listView = (ListView) getView().findViewById(R.id.radar_user_list);
            listView.setOnItemClickListener(this.onItemClickListener);
            this.userAdapter = new WlanUserAdapter();
            listView.setAdapter(this.userAdapter);
            ((DmTextView) getView().findViewById(R.id.list_header)).setDmText(R.string.radar_list_header);
            DmTextView radarText = (DmTextView) getView().findViewById(R.id.radar_text);
            // Only the "role_client" and "role_sender" roles change the radar text; any other role
            // keeps the layout's text.
            if (RoleState.getInstance().role.equals("role_client")) {
                radarText.setDmText(R.string.radar_search_user);
            } else if (RoleState.getInstance().role.equals("role_sender")) {
                radarText.setDmText(R.string.radar_search_receiver);
            }
            ((ImageButton) getView().findViewById(R.id.radar_qr_scan_btn)).setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    RadarFragment.this.scanQrCode();
                }
            });
            DmTextView qrScanText = (DmTextView) getView().findViewById(R.id.radar_qr_scan_tv);
            qrScanText.setDmText(R.string.comm_scan_qrcode);
            qrScanText.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    RadarFragment.this.scanQrCode();
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Created in onCreate on the main thread, so every runnable posted to it runs there;
        // onStart, onStop and updateUsers all need it to exist.
        this.handler = new Handler();
    }

    @Override
    public void onLeft() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2320 is handled, and only the first permission is checked: if CAMERA
        // is granted, the scan screen is launched and this activity finishes, and a denial shows
        // the denied dialog.
        if (requestCode == 2320 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if ("android.permission.CAMERA".equals(permissions[0])) {
                    Intent intent = new Intent(getActivity(), ScanActivity.class);
                    IntentManager.getInstance().launch(getActivity(), intent, 6, 500L);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } else if (getActivity() != null) {
                PermissionsKt.showDeniedDialog(getActivity(), permissions, grantResults, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRight() {
        scanQrCode();
    }

    /**
     * Checks for a null presenter because the delayed post can run before setPresenter has been
     * called.
     */
    private final Runnable startScanRunnable = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            if (RadarFragment.this.presenter != null) {
                RadarFragment.this.presenter.startScan(RoleState.getInstance().role);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The scan starts 500 ms after onStart, so stopping within that window cancels it before
        // it begins.
        this.handler.postDelayed(this.startScanRunnable, 500L);
        RadarView radarView = this.radarView;
        // The running flag guards against sending a second frame message and doubling the
        // animation loop.
        if (!radarView.running) {
            radarView.running = true;
            radarView.frameHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending start first, so a quick start and stop never leaves a scan running.
        this.handler.removeCallbacks(this.startScanRunnable);
        RadarScanPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.stopScan(RoleState.getInstance().role);
        }
        RadarView radarView = this.radarView;
        // Clearing running and removing message 1 together stops the frame loop.
        if (radarView.running) {
            radarView.running = false;
            radarView.frameHandler.removeMessages(1);
        }
    }

    /**
     * Without an activity, or without the permissions PermissionsKt checks, it asks for them (only
     * when an activity exists); otherwise it reports the event and switches to ScanActivity.
     */
    public final void scanQrCode() {
        if (getActivity() == null || !PermissionsKt.hasPermissions(getActivity(), 4)) {
            if (getActivity() != null) {
                PermissionsKt.requestPermissions(getActivity(), 4);
            }
        } else {
            EventReporter.reportEvent15(getContext(), "2");
            if (getActivity() != null) {
                ((RadarActivity) getActivity()).customFinishAnimation = true;
            }
            Intent intent = new Intent(getActivity(), ScanActivity.class);
            intent.putExtra("from_has_mode", true);
            startActivity(intent);
            // getActivity is non-null here, because this branch is only reached after the
            // permission check found an activity.
            getActivity().finish();
        }
    }

    /**
     * Resets alpha first because the view may be a reused slot view; the anticipate-overshoot
     * curve takes the scale briefly below 0.3 and above 1.0 during the 800 ms before it settles at
     * 1.
     */
    public final void playScaleInAnimation(final View view) {
        view.setAlpha(1.0f);
        ValueAnimator ofFloat = ValueAnimator.ofFloat(0.3f, 1.0f);
        ofFloat.setDuration(800L);
        ofFloat.setInterpolator(new AnticipateOvershootInterpolator());
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                view.setScaleX(floatValue);
                view.setScaleY(floatValue);
            }
        });
        ofFloat.start();
    }

    /**
     * Passes the clicked row's TaskEntry from the adapter to handleUserClick.
     */
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleUserClick(RadarFragment.this,
                    (TaskEntry) parent.getItemAtPosition(position));
        }
    };

    /**
     * Starts GroupLinkActivity, then runs FinishActivityRunnable 300 ms later; the new Handler
     * needs a Looper on the calling thread.
     */
    public final void openGroupLink(Bundle bundle) {
        Intent intent = new Intent(getActivity(), GroupLinkActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        new Handler().postDelayed(new FinishActivityRunnable(this), 300L);
    }

    /**
     * Example: with A(1), B(1) and C(2) stored, a call with [A, D] and count 1 disables A and B,
     * re-enables A, removes B, keeps C and adds D. An existing tag keeps its stored object, so
     * newer fields on a batch object with the same tag are not copied in.
     */
    public final synchronized void updateUsers(final List<TaskEntry> users, int count) {
        for (TaskEntry user : this.usersByKey.values()) {
            if (user.count == count) {
                user.enabled = false;
            }
        }
        for (TaskEntry user2 : users) {
            if (this.usersByKey.containsKey(user2.tag)) {
                this.usersByKey.get(user2.tag).enabled = true;
            }
        }
        ArrayList arrayList = new ArrayList();
        for (TaskEntry next : this.usersByKey.values()) {
            if (!next.enabled) {
                arrayList.add(next.tag);
            }
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            this.usersByKey.remove((String) it2.next());
        }
        for (TaskEntry user3 : users) {
            if (!this.usersByKey.containsKey(user3.tag)) {
                this.usersByKey.put(user3.tag, user3);
            }
        }
        // Snapshots the map into a list, so the posted runnable never reads usersByKey.
        Collection<TaskEntry> userList = this.usersByKey.values();
        final ArrayList<TaskEntry> sortedUsers = new ArrayList<>();
        for (TaskEntry dmNetworkInfo : userList) {
            sortedUsers.add(dmNetworkInfo);
        }
        // Hotspot users (type 2) come first
        Collections.sort(sortedUsers, new Comparator<TaskEntry>() {
            // Collections.sort is stable, so entries with count 2 move first while each group
            // keeps the map's iteration order, which HashMap does not define.
            @Override
            public int compare(TaskEntry o1, TaskEntry o2) {
                if (o1.count == 2 && o2.count == 2) {
                    return 0;
                }
                if (o1.count == 2 && o2.count != 2) {
                    return -1;
                }
                if (o1.count != 2 && o2.count == 2) {
                    return 1;
                }
                if (o1.count != 2 && o2.count != 2) {
                    return 0;
                }
                return 0;
            }
        });

        // All view changes are posted to the main-thread handler and are skipped if the fragment
        // is no longer added.
        this.handler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (RadarFragment.this.isAdded()) {
                    // Radar slots that are empty or whose user is gone, and users not yet on the radar
                    ArrayList<RadarView.RadarPeer> arrayList = new ArrayList();
                    ArrayList<TaskEntry> arrayList2 = new ArrayList();
                    // A slot is free when it has no user or when its user's tag is no longer in
                    // sortedUsers.
                    for (RadarView.RadarPeer radarPeer : RadarFragment.this.radarItems) {
                        TaskEntry taskEntry2 = radarPeer.info;
                        if (taskEntry2 == null) {
                            arrayList.add(radarPeer);
                        } else {
                            String str = taskEntry2.tag;
                            Iterator it = sortedUsers.iterator();
                            boolean z = false;
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                } else if (((TaskEntry) it.next()).tag.equals(str)) {
                                    z = true;
                                    break;
                                }
                            }
                            if (!z) {
                                arrayList.add(radarPeer);
                            }
                        }
                    }
                    // A user is unplaced when no slot's info has its tag.
                    for (TaskEntry networkInfo : sortedUsers) {
                        Iterator<RadarView.RadarPeer> it2 = RadarFragment.this.radarItems.iterator();
                        boolean z2 = false;
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            } else {
                                TaskEntry peerInfo = it2.next().info;
                                if (peerInfo != null && peerInfo.tag.equals(networkInfo.tag)) {
                                    z2 = true;
                                    break;
                                }
                            }
                        }
                        if (!z2) {
                            arrayList2.add(networkInfo);
                        }
                    }
                    // Pairs the i-th free slot with the i-th unplaced user. Example: with 3 free
                    // slots and 1 new user, slot 0 gets the user and slots 1 and 2 fade out if
                    // they have views.
                    for (int i = 0; i < arrayList.size(); i++) {
                        final RadarView.RadarPeer radarPeer2 = (RadarView.RadarPeer) arrayList.get(i);
                        if (i < arrayList2.size()) {
                            TaskEntry taskEntry3 = (TaskEntry) arrayList2.get(i);
                            // A slot's first user creates and adds its view; later users reuse
                            // that view through its RadarItemHolder and make it visible again.
                            if (radarPeer2.view == null) {
                                radarPeer2.userId = taskEntry3.name;
                                radarPeer2.info = taskEntry3;
                                radarPeer2.view = RadarFragment.this.createUserView(radarPeer2);
                                RadarFragment.this.radarUsersLayout.addView(radarPeer2.view);
                                RadarFragment.this.playScaleInAnimation(radarPeer2.view);
                            } else {
                                radarPeer2.userId = taskEntry3.name;
                                radarPeer2.info = taskEntry3;
                                RadarItemHolder holder = (RadarItemHolder) radarPeer2.view.getTag();
                                holder.nameView.setText(taskEntry3.name);
                                if (taskEntry3.count == 2) {
                                    holder.iconView.setImageBitmap(BitmapFactory.decodeResource(RadarFragment.this.getResources(), R.mipmap.minishare_search_hotspot));
                                } else if (taskEntry3.count == 1) {
                                    holder.iconView.setImageBitmap(BitmapFactory.decodeResource(RadarFragment.this.getResources(), R.mipmap.minishare_search_wifi));
                                }
                                radarPeer2.view.setVisibility(View.VISIBLE);
                                RadarFragment.this.playScaleInAnimation(radarPeer2.view);
                            }
                            radarPeer2.view.setOnClickListener(new RadarClickListener(RadarFragment.this, radarPeer2));
                            // Sets the avatar after the view is in place: for count 1 it loads
                            // from the history cache URL, falling back by platform as in the
                            // adapter; for count 2 it chooses by deviceType.
                            if (radarPeer2.info.count == 1) {
                                DmWlanUser dmWlanUser = (DmWlanUser) radarPeer2.info.payload;
                                ImageView imageView = (ImageView) radarPeer2.view.findViewById(R.id.radar_avatar_id);
                                try {
                                    AppHelper.displayImage(imageView, new ServerAddress(new URL(HistoryCache.getInstance().getSavedValue(dmWlanUser.ip)), dmWlanUser.platform), ImageCaches.getHistoryCache(), null);
                                } catch (MalformedURLException e) {
                                    if (dmWlanUser.platform.toUpperCase().contains("ANDROID") || dmWlanUser.platform.toUpperCase().contains("IPHONE OS") || dmWlanUser.platform.toUpperCase().contains("WINAPP/WINDOWS PHONE")) {
                                        StringUtils2.setIconResource(AppContext.app, R.mipmap.zapya_sidebar_head_default, imageView);
                                    } else {
                                        StringUtils2.setIconResource(AppContext.app, R.mipmap.zapya_sidebar_head_pc, imageView);
                                    }
                                }
                            }
                            if (radarPeer2.info.count == 2) {
                                ImageView imageView2 = (ImageView) radarPeer2.view.findViewById(R.id.radar_avatar_id);
                                int deviceType = ((DmNetworkInfo) radarPeer2.info.payload).deviceType;
                                if (deviceType == 3 || deviceType == 2 || deviceType == 1) {
                                    StringUtils2.setIconResource(AppContext.app, R.mipmap.zapya_sidebar_head_pc, imageView2);
                                } else {
                                    StringUtils2.setIconResource(AppContext.app, R.mipmap.zapya_sidebar_head_default, imageView2);
                                }
                            }
                        } else if (radarPeer2.view != null) {
                            // Fades the view from alpha 1 to 0 over 800 ms; the end listener is
                            // given a RadarPeerRemover for this slot.
                            RadarPeerRemover peerRemover = new RadarPeerRemover(RadarFragment.this, radarPeer2);
                            ValueAnimator ofFloat = ValueAnimator.ofFloat(1.0f, 0.0f);
                            ofFloat.setDuration(800L);
                            ofFloat.addListener(new FadeOutEndListener(RadarFragment.this, peerRemover));
                            ofFloat.addUpdateListener(new AlphaUpdateListener(RadarFragment.this, radarPeer2.view));
                            ofFloat.start();
                        }
                    }
                    // Example: with 2 free slots and 5 unplaced users, 3 users cannot fit, so the
                    // list updater is posted with every sorted user; otherwise the hide runnable
                    // is posted.
                    if (arrayList2.size() > arrayList.size()) {
                        RadarFragment.this.handler.post(new RadarListUpdater(RadarFragment.this, sortedUsers));
                    } else {
                        RadarFragment.this.handler.post(new RadarHideRunnable(RadarFragment.this));
                    }
                }
            }
        });
    }

    static {
        defaultFlag = 0;
    }

    /**
     * Ignores a null entry or one with a null payload. A secured DmNetworkInfo without a saved
     * password opens the password dialog and returns without opening the group link. A payload of
     * another type still opens the group link, with an empty bundle.
     */
    public static void handleUserClick(RadarFragment this$0, final TaskEntry info) {
        // Throws NullPointerException at once when no fragment is passed.
        Objects.requireNonNull(this$0);
        if (info != null && info.payload != null) {
            Bundle bundle = new Bundle();
            if (info.payload instanceof DmNetworkInfo) {
                DmNetworkInfo dmNetworkInfo = (DmNetworkInfo) info.payload;
                if (dmNetworkInfo.secured && !dmNetworkInfo.passwordSaved) {
                    // Password input is limited to 20 characters and is masked; the sure action
                    // goes through PasswordDialogListener.
                    com.zenbezo.minishare.ui.dialog.input.InputDialog.InputParams inputParams = new com.zenbezo.minishare.ui.dialog.input.InputDialog.InputParams(this$0.getActivity());
                    inputParams.setTitle(R.string.input_password_title);
                    inputParams.hintResId = R.string.input_password_hint;
                    inputParams.maxLength = 20;
                    inputParams.setNegativeButton(R.string.comm_cancel, null);
                    inputParams.setPositiveButton(R.string.comm_sure, null);
                    inputParams.passwordMode = true;
                    InputDialog inputDialog = new InputDialog(inputParams);
                    inputDialog.setOnSureClickListener(new PasswordDialogListener(this$0, dmNetworkInfo, inputDialog));
                    inputDialog.show();
                    return;
                }
                // cmd 1 with the DmNetworkInfo as "user", and cmd 2 with a DmWlanUser, tell
                // GroupLinkActivity which kind of user it received.
                bundle.putInt("cmd", 1);
                bundle.putParcelable("user", dmNetworkInfo);
            } else if (info.payload instanceof DmWlanUser) {
                DmWlanUser dmWlanUser = (DmWlanUser) info.payload;
                bundle.putInt("cmd", 2);
                bundle.putParcelable("user", dmWlanUser);
            }
            this$0.openGroupLink(bundle);
        }
    }
}
