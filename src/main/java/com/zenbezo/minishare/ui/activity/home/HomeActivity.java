/*
 * Hosts the main screen. When created, it wires app-wide receivers, listeners and background jobs,
 * shows the group and dashboard fragments, and tears the same pieces down in onDestroy. Callbacks
 * from the connection SDK and the transfer manager either act at once, for example by starting
 * downloads or recording removed history rows, or post a message code to MainHandler. MainHandler
 * does delayed or UI-facing work: job flushing, the rating check, auto-opening file selection, and
 * routing notification or chat intents. onNewIntent stores the new intent before posting, so the
 * handler reads it through getIntent.
 */
package com.zenbezo.minishare.ui.activity.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import user.account.UserSession;
import device.identity.IdleTask;
import device.identity.NetworkUtil;
import app.prefs.DownloadPrefs;
import app.transfer3.TransferLogReader;
import app.event.report.EventQueue;
import app.event.report.NetworkFlowTask;
import app.event.report.ReportFlushTask;
import app.event.job.AppHelper;
import app.event.job.FlushJobsTask;
import app.event.job.JobStore;
import media.browse.EmptyListener;
import media.browse.MediaCategory;
import app.boot.AppContext;
import app.boot.Bootstrap;
import app.prompt.RatePrompt;
import app.prompt.RoleState;
import c.f.b.c.event.listener.EventListener;
import app.im.sync.ImNoopCallback;
import app.im.sync.ImManager;
import app.im.sync.ImMessageDispatcher;
import app.im.sync.ImSessionState;
import app.im.sync.LongPollWorker;
import app.scan.BlacklistUpdater;
import app.scan.IntentManager;
import app.util.common.AppUtil;
import app.storage.StorageManager2;
import app.ui.weak.WeakHandler;
import app.chat.state.ChatMessage;
import app.chat.state.ChatStore;
import trans.records.AppRecordLoader;
import trans.records.HistoryCache;
import trans.records.MediaScanClient;
import app.permission.ApkInstaller;
import app.screen.ScreenMetrics;
import app.transfer.ConnectionListener;
import app.transfer.SdkCore;
import app.connection.DmConnectionManager;
import app.hotspot.task.Request;
import app.util.Logger;
import app.transfer.model.DownloadInfo;
import app.transfer.model.ItemInfo;
import app.transfer.model.TransferItem;
import app.transfer.model.TransferManager;
import c.e.e.x.i0;

import com.brivanix.sdk.api.DmConnectionState;
import com.brivanix.zapyago.R;
import com.google.firebase.database.FirebaseDatabase;
import com.zenbezo.minishare.application.DmApplication;
import com.zenbezo.minishare.broadcastreceiver.DmBroadcastReceiver;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.manager.thread.ThreadPoolManager;
import com.zenbezo.minishare.moments.release.ReleaseMomentsActivity;
import com.zenbezo.minishare.moments.show.CircleFragment;
import com.zenbezo.minishare.ui.activity.chat.ChatActivity;
import com.zenbezo.minishare.ui.activity.group.DmApManualAlertDialog;
import com.zenbezo.minishare.ui.activity.group.GroupFirstFragment;
import com.zenbezo.minishare.ui.activity.group.MaterialFragment;
import com.zenbezo.minishare.ui.activity.localfile.LocalFileActivity;
import com.zenbezo.minishare.ui.activity.localfile.locationfile.LocationFileManager;
import com.zenbezo.minishare.ui.activity.preference.DashboardFragment;
import com.zenbezo.minishare.ui.activity.preference.profile.ProfileSettingActivity;
import com.zenbezo.minishare.ui.activity.trans.P2PTransActivity;
import com.zenbezo.minishare.ui.activity.transdevice.TransferDeviceListFragment;
import com.zenbezo.minishare.ui.activity.zapyagopromotion.ZapyaGoPromotionAcitvity;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.FloatView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    /**
     * Message codes handled by MainHandler. Each is sent from exactly one place in this class: the
     * flush after 3 s, the rate check after 10 s, the auto-open 200 ms after resume, the chat
     * clear on idle state, a received chat message, and a new intent.
     */
    private static final int MSG_FLUSH_JOB = 0x1;
    private static final int MSG_RATE_CHECK = 0x2;
    private static final int MSG_DELAY_CREATE_HOT_SPORT = 0x3;
    private static final int MSG_CLEAR_CACHE = 0x4;
    private static final int MSG_ON_RECEIVE_MSG = 0x5;
    private static final int MSG_ON_NEW_INTENT = 0x6;
    /**
     * Time of the last back press that showed the quit toast; 0 means none yet, which
     * onBackPressed treats as no pending exit.
     */
    public long lastBackTime = 0L;
    /**
     * Kept so a confirmed exit can cancel the quit hint that is still on screen.
     */
    public Toast toast;
    public GroupFirstFragment groupFirstFragment;
    public DrawerLayout drawerLayout;
    public SdkCore sdk;
    public Handler handler;
    public FloatView floatView;
    /**
     * Submitted once per onCreate to its own single-thread executor.
     */
    public IdleTask idleTask = new IdleTask();

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initData() {
        Context context = AppContext.app;
        // Receivers are registered only when the application context is set; both instances are
        // kept in static fields of DmBroadcastReceiver.
        if (context != null) {
            DmBroadcastReceiver.instance = new DmBroadcastReceiver();
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
            packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            packageFilter.addDataScheme("package");
            context.registerReceiver(DmBroadcastReceiver.instance, packageFilter);
            DmBroadcastReceiver.cachedInstance = new DmBroadcastReceiver();
            IntentFilter connectivityFilter = new IntentFilter();
            connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(DmBroadcastReceiver.cachedInstance, connectivityFilter);
        }
        HistoryCache historyCache = HistoryCache.getInstance();
        DmApplication app = AppContext.app;
        // The lock on the cache is held only while the loader is submitted; the loader itself runs
        // later on a fresh single-thread executor created on each call.
        synchronized (historyCache) {
            Executors.newSingleThreadExecutor().execute(new AppRecordLoader(historyCache, app));
        }
        ThreadPoolManager.INSTANCE.execute(new BlacklistUpdater());
        sdk = SdkCore.getInstance();
        TransferManager.getInstance().addListener(transferListener);
        handler = new MainHandler(this);
        handler.sendEmptyMessageDelayed(MSG_FLUSH_JOB, 3000L);
        sdk.addListener(connectionListener);
        // The stored version defaults to 1. Example: stored 1 and installed 7 gives 7 > 1, so the
        // upgrade event is logged and 7 is saved; on the next start 7 > 7 is false and nothing
        // happens. A lower installed version leaves the stored value unchanged.
        int v = DownloadPrefs.getInstance().prefs.getInt("dm_pref_version_code", 1);
        int ver = ApkInstaller.getVersionCode();
        if (ver > v) {
            i0.h(AppContext.app, "Upgrade", "upgrade finish");
            DownloadPrefs.getInstance().editor.putInt("dm_pref_version_code", ver).apply();
        }

        // The rating check is scheduled only when AppHelper.isMsChannel returns true and only
        // while the "rate9" flag is still false.
        if (AppHelper.isMsChannel() && !DownloadPrefs.getInstance().prefs.getBoolean("rate9", false)) {
            handler.sendEmptyMessageDelayed(MSG_RATE_CHECK, 10000L);
        }
    }

    @Override
    public void initEventBusListener() {
        // Replaces the base class listener field: onStart mirrors the window layout for
        // right-to-left locales, and onIntent reacts to connectivity broadcasts.
        mEventBusListener = new EventListener() {
            @Override
            public void onStart() {
                getWindow().getDecorView().setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(AppUtil.getCurrentLocale()));
            }

            @Override
            public void onIntent(Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // Only a change that leaves a network available re-binds the user (passing
                    // false) and restarts the transfer log upload; losing the network does
                    // nothing.
                    if (NetworkUtil.isNetworkAvailable()) {
                        Bootstrap.checkAndBindUser(false);
                        TransferLogReader.getInstance().startUpload();
                    }
                }
            }

        };
    }

    @Override
    public void initView() {
        // Kept in a field because onBackPressed and onRequestPermissionsResult reach into this
        // fragment.
        groupFirstFragment = new GroupFirstFragment();
        showFragment(R.id.fragment_content, groupFirstFragment, 1);
        showFragment(R.id.settings, new DashboardFragment(), 1);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        floatView = findViewById(R.id.fab_release);
        // Clicks come back to onClick, which routes by view id.
        floatView.setOnClickListener(this);
        floatView.setIcon(R.drawable.release_fab);
        floatView.setIconPaddingDp(0);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        GroupFirstFragment groupFragment = groupFirstFragment;
        CircleFragment circleFragment = groupFragment.circleFragment;
        // Resetting the comment editor does not consume the press. It restores the release button,
        // hides the dim layer, drops picked images and hides the keyboard, and then the checks
        // below still run.
        if (circleFragment != null) {
            LinearLayout inputLayout = circleFragment.editBodyLayout;
            if (inputLayout != null) {
                inputLayout.setVisibility(View.GONE);
                circleFragment.releaseButton.setVisibility(View.VISIBLE);
                circleFragment.blackLayer.setVisibility(View.GONE);
                circleFragment.selectedPictures.clear();
                circleFragment.commentImageAdapter.update(circleFragment.selectedPictures);
            }
            EditText commentEdit = circleFragment.commentEditText;
            if (commentEdit != null) {
                ScreenMetrics.hideKeyboard(commentEdit);
            }
        }
        // a collapsed app bar is expanded and the lists scrolled back to the top first
        LinearLayout appBarLayout = groupFragment.appBarLayout;
        // Height minus bottom is nonzero when the bar's bottom edge no longer matches its height,
        // meaning it has been shifted; with the bar at top 0, bottom equals height and this block
        // is skipped.
        if (appBarLayout != null && appBarLayout.getHeight() - groupFragment.appBarLayout.getBottom() != 0) {
            GroupFirstFragment currentFragment = groupFirstFragment;
            currentFragment.appBarLayout.setExpanded(true, true);
            CircleFragment circle = currentFragment.circleFragment;
            if (circle != null) {
                circle.listView.scrollToPosition(0);
                circle.editBodyLayout.setVisibility(View.GONE);
                circle.releaseButton.setVisibility(View.VISIBLE);
                circle.blackLayer.setVisibility(View.GONE);
                circle.selectedPictures.clear();
                circle.commentImageAdapter.update(circle.selectedPictures);
            }
            MaterialFragment materialFragment = currentFragment.gameFragment;
            if (materialFragment != null) {
                RecyclerView recyclerView = materialFragment.recyclerView;
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }
            TransferDeviceListFragment deviceListFragment = currentFragment.deviceListFragment;
            if (deviceListFragment != null) {
                deviceListFragment.deviceList.scrollToPosition(0);
            }
            return;
        }

        // Exit needs two presses less than 2500 ms apart. Example: a press at t shows the toast
        // and stores t; a press at t+1000 gives 1000 < 2500, so the toast is cancelled, the IM
        // connection is dropped and the activity finishes. A press at t+3000 instead shows the
        // toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackTime < 2500 && lastBackTime != 0) {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            ImManager.getInstance().disconnect();
            super.onBackPressed();
        } else {
            toast = Toast.makeText(getApplicationContext(), R.string.dm_main_quit, Toast.LENGTH_SHORT);
            toast.show();
            lastBackTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fab_release:
                // A null or empty username opens the profile screen, with from_home_activity set
                // to 1, instead of the moment editor.
                String userId = UserSession.getInstance().getUsername();
                if (userId == null || userId.length() <= 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("from_home_activity", 1);
                    intent.putExtras(bundle);
                    intent.setClass(this, ProfileSettingActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, ReleaseMomentsActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved language is applied before super.onCreate, so it is already in place when the
        // base class runs its setup.
        AppUtil.setAppLocale(this, AppUtil.parseLocale(SettingManager.INSTANCE.getLanguageType()));
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        // The first-event time is stamped only when it is zero, and onDestroy resets it to zero,
        // so each lifetime of this activity gets a fresh stamp.
        if (EventQueue.firstEventTime == 0L) {
            EventQueue.firstEventTime = System.currentTimeMillis();
        }
        EventQueue.startHandler();
        EventQueue.handler.post(new NetworkFlowTask(context));
        // The AP dialog manager starts with an empty list and follows SDK status from here until
        // onDestroy removes the same callback.
        DmApManualAlertDialog.ApManualManager dialogManager = DmApManualAlertDialog.getInstance();
        dialogManager.dialogs.clear();
        SdkCore.getInstance().addListener(dialogManager.statusCallback);
        Executors.newSingleThreadExecutor().execute(idleTask);
        // Double-checked creation keeps a single shared ImSessionState even if another thread
        // reaches this point at the same time.
        if (ImSessionState.instance == null) {
            synchronized (ImSessionState.class) {
                if (ImSessionState.instance == null) {
                    ImSessionState.instance = new ImSessionState();
                }
            }
        }
        ImSessionState sessionState = ImSessionState.instance;
        // follows the offset between the local clock and the database server clock
        FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset")
                .addValueEventListener(new ImNoopCallback(sessionState));
    }

    @Override
    public void onDestroy() {
        // Undoes the work of onCreate and initData: dialogs, event reporting, listeners, storage,
        // the IM poll worker and the SDK engine. It then uploads the transfer log and releases
        // shared helpers.
        super.onDestroy();
        DmApManualAlertDialog.ApManualManager dialogManager = DmApManualAlertDialog.getInstance();
        // Dialogs are dismissed before the list is cleared so none stays attached to the closing
        // window.
        for (Dialog dialog : dialogManager.dialogs) {
            dialog.dismiss();
        }
        SdkCore.getInstance().removeListener(dialogManager.statusCallback);
        dialogManager.dialogs.clear();
        Context context = getApplicationContext();
        EventQueue.firstEventTime = 0L;
        Handler eventHandler = EventQueue.handler;
        // The final report flush is posted only if the event handler was started; message 111 is
        // then removed from that handler's queue.
        if (eventHandler != null) {
            eventHandler.post(new ReportFlushTask(context));
            EventQueue.handler.removeMessages(111);
        }
        if (sdk != null) {
            sdk.removeListener(connectionListener);
        }
        TransferManager.getInstance().removeListener(transferListener);
        StorageManager2.release();
        ImManager imManager = ImManager.getInstance();
        LongPollWorker imConnection = imManager.connectTask;
        // Setting running to false is the only stop signal this code gives the poll worker;
        // ImManager's reference to it is dropped as well.
        if (imConnection != null) {
            imConnection.running = false;
            imManager.connectTask = null;
        }
        DmConnectionManager engine = SdkCore.getInstance().engine;
        // Under the engine lock the stop runs only once. After message 2002 is posted with
        // Request(5) and the user list is cleared, shutdownRequested is reset, so a later destroy
        // finds it false and skips this block.
        synchronized (engine) {
            if (engine.shutdownRequested) {
                engine.postMessage(2002, new Request(5));
                engine.shutdownRequested = false;
                engine.clients.users.clear();
                if (SdkCore.debugEnabled) {
                    Logger.logDebug("DmConnectionManager", "sdk stop");
                }
            }
        }
        TransferLogReader.getInstance().startUpload();
        TransferManager.getInstance().releaseRef(2);
        i0.h(AppContext.app, "Stop", "minishare stop");
        AppHelper.releaseAll();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent must run before the message is sent, because the handler reads extras through
        // getIntent rather than from the message.
        super.onNewIntent(intent);
        setIntent(intent);
        handler.sendEmptyMessage(MSG_ON_NEW_INTENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        groupFirstFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs 200 ms after every resume, so returning to this screen can reopen the file or
        // transfer screen while autoSelectAll stays set.
        handler.sendEmptyMessageDelayed(MSG_DELAY_CREATE_HOT_SPORT, 200);
    }

    @Override
    public int getFinishAnimationType() {
        return 22;
    }

    /**
     * Registered with the SDK in initData and removed in onDestroy; it starts downloads for
     * offered items and forwards chat payloads to the handler.
     */
    public ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onStateChanged(DmConnectionState oldState, DmConnectionState newState) {
            if (newState == DmConnectionState.STATE_IDLE) {
                handler.sendEmptyMessage(MSG_CLEAR_CACHE);
            }
        }

        @Override
        public void onArrayReceived(JSONArray array) {
            // A null or empty array is ignored. Each element becomes an ItemInfo wrapped in a
            // MediaCategory and is queued for download in array order.
            if (array != null && array.length() != 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    object.toString();
                    ItemInfo itemInfo = new ItemInfo(object);
                    TransferItem transferItem = new MediaCategory(itemInfo);
                    // Only the value 6 is used below. Example: category "folder" with subtype
                    // "dir" gives 5, "folder" with any other subtype gives 4, and an unknown
                    // category also gives 4.
                    int mtt = "app".equals(itemInfo.category) ? 0
                            : "audio".equals(itemInfo.category) ? 1
                            : "video".equals(itemInfo.category) ? 2
                            : "image".equals(itemInfo.category) ? 3
                            : "paint".equals(itemInfo.category) ? 6
                            : "folder".equals(itemInfo.category) && "dir".equals(itemInfo.subtype) ? 5 : 4;
                    // paint items and plugins are flagged as finished
                    if (mtt == 6) {
                        transferItem.finished = true;
                    } else if ("plugin".equals(itemInfo.extra)) {
                        transferItem.finished = true;
                    }
                    TransferManager.getInstance().startDownload(transferItem);
                }
            }
        }

        @Override
        public void onPairReceived(String data, String extra) {
            try {
                JSONObject object = new JSONObject(data);
                // Only payloads with chat equal to 0 are handled. A missing key reads as -1 and is
                // ignored, and text that is not JSON is printed and dropped.
                int chat = object.optInt("chat", -1);
                if (chat == 0) {
                    // A member's message is shown as received (subtype 0); the sender marks its own copy 1.
                    ChatMessage message = new ChatMessage(object.optInt("type"), 0,
                        object.optString("content"), object.optString("nick"),
                        object.optString("device"), 0, "", "");
                    // The message goes through the handler, so ChatStore is updated from the
                    // handler's queue rather than inside the SDK callback.
                    Message msg = handler.obtainMessage(MSG_ON_RECEIVE_MSG, message);
                    handler.sendMessage(msg);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Registered in initData and removed in onDestroy. Only pause, removal and id changes do work,
     * and the last two keep HistoryCache.pendingIds in step with the download list.
     */
    public TransferManager.TransferListener transferListener = new EmptyListener() {
        @Override
        public void onItemsLoaded(List<DownloadInfo> list) {

        }

        @Override
        public void onItemPaused(DownloadInfo info) {
            String path = info.path;
            // The scan client gets its connection after both are built, since the connection takes
            // the client as its callback; connect then starts scanning the item's path.
            MediaScanClient mediaScanClient = new MediaScanClient(path);
            MediaScannerConnection scannerConnection = new MediaScannerConnection(AppContext.app, mediaScanClient);
            mediaScanClient.connection = scannerConnection;
            scannerConnection.connect();
        }


        @Override
        public void onItemResumed(DownloadInfo info) {

        }

        @Override
        public void onItemRemoved(DownloadInfo info) {
            // The removed row id is added to pendingIds at most once, and the history_update flag
            // is saved. Both happen under the cache lock that onIdsChanged also takes.
            HistoryCache historyCache = HistoryCache.getInstance();
            int rowId = info.rowId;
            synchronized (historyCache) {
                if (!historyCache.pendingIds.contains(rowId)) {
                    historyCache.pendingIds.add(Integer.valueOf(rowId));
                    historyCache.pendingIds.toString();
                }
                SharedPreferences.Editor editor = AppContext.app.getSharedPreferences("history_preference", 0).edit();
                editor.putBoolean("history_update", true);
                editor.apply();
            }
        }

        @Override
        public void onIdsChanged(int[] ids) {
            // Ids in the array are removed from pendingIds; a null array removes nothing. When the
            // set ends empty, the cache is marked not updated. Example: pending {3, 8} and ids [3]
            // leaves {8} with no further change; ids [3, 8] empties it and calls
            // setUpdated(false).
            HistoryCache historyCache = HistoryCache.getInstance();
            synchronized (historyCache) {
                if (ids != null) {
                    for (int id : ids) {
                        if (historyCache.pendingIds.contains(id)) {
                            historyCache.pendingIds.remove(Integer.valueOf(id));
                        }
                    }
                }
                if (historyCache.pendingIds.size() == 0) {
                    historyCache.setUpdated(false);
                }
                historyCache.pendingIds.toString();
            }
            Arrays.toString(ids);
        }

        @Override
        public void onCleared() {

        }
    };

    /**
     * Being static, it holds no implicit reference to HomeActivity. It reaches the activity only
     * through get2, and the cases that use it check for null and mIsDestroyed first.
     */
    public static class MainHandler extends WeakHandler<HomeActivity> {

        public MainHandler(HomeActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FLUSH_JOB:
                    HomeActivity activity = get2();
                    if (activity != null && !activity.mIsDestroyed) {
                        JobStore jobStore = JobStore.getInstance();
                        // The flag is set before FlushJobsTask is submitted; while it stays set,
                        // later flush messages are skipped.
                        if (jobStore.flushing) {
                            break;
                        }
                        jobStore.flushing = true;
                        jobStore.executor.execute(new FlushJobsTask(jobStore));
                    }
                    break;
                case MSG_RATE_CHECK:
                    activity = get2();
                    if (activity != null && !activity.mIsDestroyed) {
                        // RatePrompt is created once, with double-checked locking, and is bound to
                        // the first activity that reaches this point.
                        if (RatePrompt.current == null) {
                            synchronized (RatePrompt.class) {
                                if (RatePrompt.current == null) {
                                    RatePrompt.current = new RatePrompt(activity);
                                }
                            }
                        }
                        RatePrompt ratePrompt = RatePrompt.current;
                        // The check starts only when no rating is in progress and the prompt's
                        // activity is still alive and, if it is a HomeActivity, not destroyed. The
                        // task runs on the shared AsyncTask pool.
                        if (!ratePrompt.rating) {
                            WeakReference<Activity> activityRef = ratePrompt.activityRef;
                            if (activityRef == null) {
                                break;
                            }
                            Activity target = activityRef.get();
                            if (target == null
                                    || target instanceof HomeActivity && ((HomeActivity) target).mIsDestroyed) {
                                break;
                            }
                            new RatePrompt.RateCheckTask(ratePrompt).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    }
                    break;
                case MSG_DELAY_CREATE_HOT_SPORT:
                    activity = get2();
                    if (activity != null && !activity.mIsDestroyed) {
                        // Acts only when autoSelectAll is set. With connected peers, a connected
                        // role opens LocalFileActivity and any other role opens P2PTransActivity;
                        // with no peers, the initiator role is set first and LocalFileActivity
                        // opens.
                        if (LocationFileManager.INSTANCE.autoSelectAll) {
                            if (RoleState.getInstance().hasConnectedPeers()) {
                                if (RoleState.getInstance().isConnected()) {
                                    Intent intent1 = new Intent(get2(), LocalFileActivity.class);
                                    get2().startActivity(intent1);
                                } else {
                                    Intent intent1 = new Intent(get2(), P2PTransActivity.class);
                                    get2().startActivity(intent1);
                                }
                            } else {
                                RoleState.getInstance().setInitiatorRole();
                                Intent intent1 = new Intent(get2(), LocalFileActivity.class);
                                get2().startActivity(intent1);
                            }
                        }
                    }
                    break;
                case MSG_CLEAR_CACHE:
                    // Sent when the connection state becomes idle, so chat messages from the ended
                    // session are dropped.
                    ChatStore.clear();
                    break;
                case MSG_ON_RECEIVE_MSG:
                    ChatStore.addMessage((ChatMessage) msg.obj);
                    break;
                case MSG_ON_NEW_INTENT:
                    HomeActivity homeActivity = get2();
                    // Extras come from the intent that onNewIntent stored. A bundle with "furl" is
                    // handled as a push payload; otherwise one with "userId" opens a chat; any
                    // other intent does nothing.
                    Bundle bundle =  homeActivity.getIntent().getExtras();
                    if (bundle != null && bundle.containsKey("furl")) {
                        bundle.toString();
                        // The payload becomes an ImMessage of type 5 with direction 2 and status
                        // CREATE, carrying the fixed sender id given here.
                        ImMessage im_message = new ImMessage(5);
                        String from = "fcm_zapyago_c4f2b_cloud_userid_1";
                        im_message.from = from;
                        if (!TextUtils.isEmpty(from))
                            im_message.putString("from", from);
                        im_message.direction = 2;
                        im_message.status = ImMessage.Status.CREATE;
                        HashMap<String, String> ext = new HashMap<>();
                        String ftitle = "", fcontent = "", furl = "";
                        // Each extra is sorted by key. furl, ftitle and fcontent fill locals and
                        // message fields, and the sent time and message id fill time and msgId.
                        // Keys starting with google. or gcm., plus from, message_type and
                        // collapse_key, are skipped. Any other string extra goes into ext, which
                        // also receives furl.
                        for (String key : homeActivity.getIntent().getExtras().keySet()) {
                            Object value = homeActivity.getIntent().getExtras().get(key);
                            String str = "Key: " + key + " Value: " + value;
                            if (key.equals("furl")) {
                                if (value instanceof String) {
                                    furl = (String) value;
                                    ext.put(key, furl);
                                }
                            } else if (key.equals("google.sent_time")) {
                                if (value instanceof Long) {
                                    im_message.time = (Long) value;
                                }
                            } else if (key.equals("google.message_id")) {
                                if (value instanceof String) {
                                    im_message.msgId = (String) value;
                                }
                            } else if (key.equals("ftitle")) {
                                if (value instanceof String) {
                                    ftitle = (String) value;
                                    im_message.putString("fcm_zapyago_c4f2b_title_key", ftitle);
                                }
                            } else if (key.equals("fcontent")) {
                                {
                                    fcontent = (String) value;
                                    im_message.putString("fcm_zapyago_c4f2b_content_key", fcontent);
                                }
                            } else if (key.startsWith("google.") || key.startsWith("gcm.")
                                || key.equals("from")
                                || key.equals("message_type")
                                || key.equals("collapse_key")) {
                            } else {
                                if (value instanceof String) {
                                    ext.put(key, (String) value);
                                }
                            }
                        }

                        // ext is stored as JSON on the message whether or not the message is
                        // dispatched below.
                        im_message.putJson("fcm_zapyago_c4f2b_ext_key", AppHelper.mapToJson(ext));

                        // A non-empty URL opens the promotion screen. Separately, the message is
                        // dispatched only when both title and content are non-empty, so a URL-only
                        // payload opens the page without adding a message.
                        if (!TextUtils.isEmpty(furl)) {
                            Intent intent = new Intent(homeActivity, ZapyaGoPromotionAcitvity.class);
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("web_url_key", furl);
                            intent.putExtras(bundle1);
                            homeActivity.startActivity(intent);
                        }
                        if (!TextUtils.isEmpty(ftitle) && !TextUtils.isEmpty(fcontent)) {
                            ArrayList<ImMessage> list = new ArrayList<>();
                            list.add(im_message);
                            ImMessageDispatcher.getInstance(homeActivity.getApplicationContext()).dispatchSent(list);
                        }

                    } else if (bundle != null && bundle.containsKey("userId")){
                        String userId = homeActivity.getIntent().getExtras().getString("userId");
                        String actionString = homeActivity.getIntent().getExtras().getString("action");
                        // For add_friend the chat id is userId, an underscore and the local
                        // username, with arg_is_chat false; any other action uses userId alone
                        // with arg_is_chat true. Both branches launch from
                        // AppContext.currentActivity through IntentManager with the same 18 and
                        // 500L arguments.
                        if ("add_friend".equals(actionString)) {
                            Intent intent = new Intent(AppContext.currentActivity, ChatActivity.class);
                            Bundle bundle1 = new Bundle();
                            String id = new StringBuilder().append(userId).append("_").append(UserSession.getInstance().getUsername()).toString();
                            bundle1.putString("arg_user_id", id);
                            bundle1.putBoolean("arg_is_chat", false);
                            intent.putExtras(bundle1);
                            IntentManager.getInstance().launch(AppContext.currentActivity,
                                    intent, 18, 500L);

                        } else {
                            Intent intent = new Intent(AppContext.currentActivity, ChatActivity.class);
                            Bundle bundle1 = new Bundle();
                            String id = userId;
                            bundle1.putString("arg_user_id", id);
                            bundle1.putBoolean("arg_is_chat", true);
                            intent.putExtras(bundle1);
                            IntentManager.getInstance().launch(AppContext.currentActivity,
                                    intent, 18, 500L);
                        }
                    }

                    break;
            }
        }
    }
}
