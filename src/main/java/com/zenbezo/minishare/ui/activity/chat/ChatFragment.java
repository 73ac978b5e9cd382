/*
 * Runs a one-to-one chat screen. initView reads the peer id, nickname, chat flag, secure flag and
 * share code from the fragment arguments, then builds the message list, the bottom input bar and a
 * "more" panel that is created only when first needed. Every send path checks the file against
 * maxFileSize, builds an ImMessage, saves it to MessageStore, calls refreshMessages and scrolls to
 * the end. File messages then go through reportSend to the shared ChatMessageSender, while text
 * goes straight to ImManager and is AES-encrypted with secretKey in secure mode. Incoming messages
 * arrive through MessageListener, which is registered in initView and removed in onDestroy.
 * Results from the camera, the photo picker and the file selector come back through
 * onActivityResult.
 */
package com.zenbezo.minishare.ui.activity.chat;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import device.identity.NetworkUtil;
import app.message.MessageExecutor;
import app.event.job.AppHelper;
import user.account.UserProfile;
import user.account.UserSession;
import app.boot.AppContext;
import app.prompt.RoleState;
import c.f.b.c.event.listener.EventListener;
import app.friend.Friend;
import app.friend.FriendManager;
import app.ui.throttle.ThrottledHandler;
import app.im.sync.ImManager;
import app.im.sync.ImMessageDispatcher;
import app.im.sync.ImMessageListener;
import app.im.sync.MessageStore;
import app.client.main.service.im.holder.ConversationHolder;
import app.chat.store.CardDao;
import app.chat.store.ChatConversation;
import app.scan.IntentManager;
import app.storage.StorageManager2;
import app.util.common.AppUtil;
import chat.media.ChatHandler;
import chat.media.ChatMessageSender;
import chat.media.ClearChatClickListener;
import chat.media.UrlListCallback;
import chat.media.NoOpClickListener;
import chat.media.ModeToggleListener;
import chat.media.SendTextListener;
import chat.media.KeyLoaderTask;
import chat.media.LoadMoreScrollListener;
import chat.media.MaxFileSizeCallback;
import chat.media.MessageLoadTask;
import app.crypto.keys.KeyCache;
import c.f.b.h.a.b.loader.FileTypeResolver;
import c.f.b.h.a.b.loader.VideoMessage;
import app.media.thumb.Metrics;
import chat.message.model.ApkMessage;
import chat.message.model.AudioMessage;
import chat.message.model.BaseMessage;
import chat.message.model.PictureMessage;
import app.client.main.ui.activity.chat.task.BackgroundTask;
import app.viewmodel.ModelItem;
import app.screen.ScreenMetrics;
import app.file2.FileUtils2;
import common.Outline;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.media.audio.DmAudio;
import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.manager.im.msg.TextMessageBody;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.moments.show.PanelImageAdapter;
import com.zenbezo.minishare.moments.show.view.MyLinearLayout;
import com.zenbezo.minishare.p2p.ui.RemoteReceiveActivity;
import com.zenbezo.minishare.ui.activity.chat.cameraabout.CameraActivity;
import com.zenbezo.minishare.ui.activity.chat.view.DmFileCategory;
import com.zenbezo.minishare.ui.activity.chat.view.FileItem;
import com.zenbezo.minishare.ui.activity.localfile.FileSelectActivity;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPickerIntent;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;
import com.zenbezo.minishare.ui.dialog.list.ListDialog;
import com.zenbezo.minishare.ui.dialog.list.MenuDialogAdapter;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.frame.BaseViewModel;
import com.zenbezo.minishare.ui.view.titleview.TitleView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.spec.SecretKeySpec;

/**
 * 聊天界面
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ChatFragment extends BaseFragment {
    public static final int DEFAULT_ZERO_CODE = 0;

    //最大的文件上传是200M
    public long maxFileSize = 200 * 1024 * 1024;
    //限制上传文件大小为：200M
    public long fileSizeLimit = 200 * 1024 * 1024;

    public ArrayList<String> pathList = new ArrayList<>();
    public ArrayList<ImMessage> messageBuffer = new ArrayList<>();
    public TitleView titleView;
    public RecyclerView recyclerView;
    public String userId;
    public String nickName;
    public String shareCode;
    /**
     * Null until initView builds it. refreshMessages checks it for null, but every send path calls
     * adapter.getItemCount() to scroll, so sending must not start before initView has run.
     */
    public ChatListAdapter adapter;
    /**
     * Read from arg_is_chat. When it is false, initView hides the bottom input bar and the encrypt
     * switch, so nothing can be typed or sent from the screen.
     */
    public boolean isChat;
    public ProgressBar loadMoreProgress;
    public LinearLayout btnContainer;
    /**
     * panelRecyclerView, gifHideView and panelAdapter stay null until setMoreVisiability inflates
     * the more panel the first time it is shown; the onClick branches that touch them are
     * reachable only from views inside that panel.
     */
    public RecyclerView panelRecyclerView;
    public ImageView gifHideView;
    public PanelImageAdapter panelAdapter;
    public MyLinearLayout blockTipBar;
    //发送文本控件
    public EditText inputEditText;
    //底部输入栏
    public RelativeLayout bottomBar;

    /**
     * Passed to the photo picker as default_result and replaced by the picker's result when
     * request 19 returns, so the picker reopens with the last selection already chosen.
     */
    public ArrayList<String> selectedFiles;
    public InputMethodManager inputMethodManager;
    public LinearLayout emptyPage;

    //更多面板
    public View morePanel;
    //更多按钮和发送按钮
    public ImageView moreButton;
    /**
     * Shown in place of moreButton while the input field holds text; the TextWatcher in initView
     * swaps the two.
     */
    public TextView sendButton;

    //开启加密用的密钥
    public SecretKeySpec secretKey;
    /**
     * Rebuilt by every refreshMessages call. Its conversation may be null, and it is used to clear
     * unread counts, delete single messages and remove encrypted messages in onDestroy.
     */
    public ConversationHolder conversationHolder;
    /**
     * Set just before the system video capture is launched on REQUEST_FULLSCREEN_CODE, and read
     * back when REQUEST_VIDEO_CODE returns. The local variable of the same name in the resultCode
     * 102 branch hides this field there.
     */
    public String videoPath;
    /**
     * Created in the REQUEST_CODE_CAMERA branch as the capture output file, and read when
     * REQUEST_TAKE_PHOTO returns.
     */
    public File cameraFile;
    /**
     * Shared singleton. initView assigns this fragment to its fragment field, so the most recently
     * created chat fragment replaces any earlier one there.
     */
    public ChatMessageSender sender;
    //是否开启加密聊天
    public boolean secureMode = false;
    /**
     * Read from encrypt_version_extra only in secure mode. Any value above 1 shows the "version
     * low" toast, and openChatActivity always passes 1.
     */
    public int encryptVersion = 0;
    //当前登录用户名，用于获取密钥
    public String sessionUsername;
    /**
     * Created first thing in initView, before its early return, and cleared of callbacks and set
     * to null in onDestroy.
     */
    public Handler handler = null;
    /**
     * When true, the next checked-change on the secret switch only resets this flag and redraws
     * the switch. It opens no dialog and does not restart the chat.
     */
    public boolean suppressSwitch = false;
    public boolean enableSend = true;
    public boolean extraFlag;
    public View encryptSwitchLayout;
    public Switch secretChatSwitch;
    /**
     * Counter for the names given to captured videos. The post-increment makes the first name
     * "temp1", then "temp2", and so on.
     */
    public int tempIndex = 1;
    // 上拉加载更早的消息
    public boolean loadingMore = false;
    public boolean hasMoreHistory = true;

    /**
     * Used only when secure mode is off. Builds a ChatViewModel around a MessageLoadTask for this
     * peer, observes its data, and starts loading with loadStatuses.
     */
    public void initViewModel() {
        ChatViewModel.Factory factory = new ChatViewModel.Factory(new MessageLoadTask(this.userId));
        BaseViewModel viewModel = new ViewModelProvider(this, factory).get(ChatViewModel.class);
        viewModel.getData().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object messageArrayList) {
                // The delivered value is ignored. The list is always re-read from MessageStore and
                // then scrolled to the last item.
                refreshMessages();
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        });
        ModelItem modelItem = new ModelItem();
        viewModel.repository.loadStatuses(modelItem);
    }

    /**
     * Registered with ImMessageDispatcher in initView and removed in onDestroy, so it only
     * receives messages while the fragment is alive.
     */
    public class MessageListener implements ImMessageListener {
        public MessageListener() {
        }

        @Override
        public void onMessagesReceived(List<ImMessage> msgs) {
            // An empty batch does nothing at all.
            if (msgs.size() > 0) {
                // Only a batch of exactly one message clears the unread count here, and only when
                // a conversation is already known.
                if (msgs.size() == 1 && conversationHolder.conversation != null) {
                    conversationHolder.conversation.clearUnread();
                }
                refresh();
            }
        }

        @Override
        public void onMessagesSent(List<ImMessage> msgs) {

        }

    }

    public MessageListener messageListener;

    public ChatFragment() {
        new HashMap<>();
    }

    @Override
    public void initEventBusListener() {
        super.initEventBusListener();
        // Replaces the base listener with one that reacts only to connectivity-change broadcasts
        // and ignores every other intent action.
        mEventBusListener = new EventListener() {
            @Override
            public void onIntent(Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    // Returns while offline, so the limit is reloaded only once a network is
                    // available again.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        return;
                    }
                    //网络恢复时，重新获取文件大小限制
                    if (TextUtils.isEmpty(AppContext.appName)) {
                        // The server response is handled by MaxFileSizeCallback, which is given
                        // this fragment.
                        AppHelper.getRequest(AppHelper.buildUrl("/zgchat/file/limit"), new MaxFileSizeCallback(ChatFragment.this));
                    } else {
                        // AppContext.appName is read as a limit in megabytes, so "50" gives
                        // 52,428,800 bytes. Long.valueOf throws on text that is not a number.
                        long limit = Long.valueOf(AppContext.appName);
                        maxFileSize = limit * 1024 * 1024;
                    }

                }
            }
        };
    }

    /**
     * On API 23 and above the camera opens only when both storage-write and camera permissions are
     * granted. Otherwise it asks for storage, audio and camera together under code 100, and
     * onRequestPermissionsResult opens the camera. Below API 23 there are no runtime permissions,
     * so it opens the camera directly.
     */
    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this.getContext(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                // Results from this activity are told apart by resultCode, 101 for a photo and 102
                // for a video, at the top of onActivityResult, whatever the request code.
                startActivityForResult(intent, 100);
            } else {
                ActivityCompat.requestPermissions(this.getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CAMERA,
                        },
                        100);
            }
        } else {
            Intent intent = new Intent(getActivity(), CameraActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * 添加ImMessage图片消息
     *
     * @param imageFilePath
     * @param isRecord      是否是拍摄照片
     */
    public final void sendImage(final String imageFilePath, final boolean isSdcardFile, final boolean isRecord, int index) {
        // Measures the image before sending. Only the bounds are decoded (inJustDecodeBounds), so
        // no pixel data is loaded. The ratio is width divided by height: a 4000x3000 photo gives
        // 1.333. The index parameter is not read here.
        new BackgroundTask<Void, Void, Metrics>() {
            @Override
            public Metrics doInBackground(Void... params) {
                Metrics metrics = new Metrics();
                double ratio = 1.0;
                FileInputStream fs = null;
                try {
                    // The file is read only when external storage is mounted, read-write or
                    // read-only. Otherwise the ratio stays at 1.0.
                    String status = Environment.getExternalStorageState();
                    if (status.equals(Environment.MEDIA_MOUNTED)
                            || status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                        fs = new FileInputStream(imageFilePath);
                        FileDescriptor fd = fs.getFD();
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = 1;
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFileDescriptor(fd, null, opts);
                        // A cancelled decode or a non-positive size leaves the ratio at 1.0, which
                        // keeps the later 1/ratio step well defined.
                        if (opts.mCancel || opts.outWidth <= 0 || opts.outHeight <= 0) {
                        } else {
                            ratio = 1.0 * opts.outWidth / opts.outHeight;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a missing file, is logged and the ratio stays at 1.0.
                    // The send still goes ahead, and sendImageMessage then checks that the file
                    // exists.
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally, so the file descriptor is released even
                    // when decoding throws.
                    if (fs != null) {
                        try {
                            fs.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                metrics.ratio = ratio;
                // count holds the EXIF rotation from AppUtil.readExifRotation and becomes the
                // message orientation. Any non-zero value inverts the ratio, so the 4000x3000
                // example becomes 0.75.
                metrics.count = AppUtil.readExifRotation(imageFilePath);
                // 图片有旋转时，宽高比取倒数
                if (metrics.count != 0 && metrics.ratio != 0) {
                    metrics.ratio = 1 / metrics.ratio;
                }
                return metrics;
            }

            @Override
            public void onPostExecute(Metrics metrics) {
                // The measured metrics go to sendImageMessage, and isSdcardFile becomes its upload
                // flag.
                sendImageMessage(imageFilePath, metrics, isSdcardFile, isRecord);
            }
        }.execute();
    }

    /**
     * Returns with no message if the file is missing, and shows the too-big toast through
     * VersionUtil.j0 if it is over the limit. Otherwise it builds a PictureMessage from the path,
     * size, name, ratio and orientation and hands it to reportSend, which sends it. upload is
     * stored as upMb and also passed to reportSend.
     */
    public final void sendImageMessage(final String imageFilePath, final Metrics metrics, boolean upload, boolean isRecord) {
        File f = FileUtils2.toFile(imageFilePath);
        if (!f.exists()) {
            return;
        }
        long i = f.length();
        // The comparison is strict. With the default limit of 209,715,200 bytes, a file of exactly
        // 200 MB is accepted and one byte more is rejected.
        if (f.length() > maxFileSize) {
            VersionUtil.j0(R.string.toast_chat_file_toobig1);
            return;
        }

        String des = userId;
        PictureMessage bm = new PictureMessage();
        bm.sourcePath = imageFilePath;
        bm.size = f.length();
        bm.name = f.getName();
        bm.ratio = metrics.ratio;
        bm.orientation = metrics.count;
        bm.upMb = upload;
        ImMessage im = bm.buildMessage();
        // The recipient is set before saving, so the stored message already carries the peer id.
        im.to = des;

        // Saving comes before the refresh, so the message appears in the list before reportSend
        // starts sending it.
        MessageStore.getInstance().saveMessage(im);
        refreshMessages();
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);

        reportSend(im, upload, isRecord);
    }

    /**
     * Null or empty content does nothing, which also covers a null share code from initView. Type
     * 7 tags the message with z_msg_type 7, while any other type, such as the -1 from the send
     * button, adds no tag.
     */
    public final void sendText(String content, int type) {
        if (content != null && content.length() > 0) {
            ImMessage txt = AppHelper.createTextMessage();
            // Only chatType 1 gets a fresh UUID as msgId; other chat types keep whatever id
            // createTextMessage gave.
            if (txt.chatType == 1) {
                txt.msgId = UUID.randomUUID().toString();
            }
            if (type == 7) {
                txt.putInt("z_msg_type", 7);
            }
            if (secureMode) {
                // Without a key the method shows a toast and returns before saving. Nothing is
                // stored or sent, and the typed text stays in the input field.
                if (secretKey == null) {
                    Toast.makeText(AppContext.app,
                            AppContext.app.getResources().getString(R.string.encrypt_sevice_not_available),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Each message gets a new random IV, stored as Base64 without line breaks in
                    // encrypt_file_iv, next to the encryption flags and key version 1.
                    byte[] iv = AppUtil.generateRandomBytes();
                    String ivString = Base64.encodeToString(iv, Base64.NO_WRAP);
                    txt.putString("encrypt_file_iv", ivString);
                    txt.putBoolean("isEncrypt", true);
                    txt.putInt("encrypt_message_send_status", 0);
                    txt.putInt("encrypt_message_receive_status", 0);
                    txt.putInt("encrypt_key_version", 1);
                    // The ciphertext replaces the content, so both the local store and the peer
                    // get the encrypted text. refreshMessages sets adapter.showEncrypted from
                    // secureMode.
                    content = AppUtil.encryptAes(content, secretKey, iv);
                }
            }
            txt.setBody(new TextMessageBody(content));
            txt.to = userId;
            // The message is saved and shown and the input is cleared before the network send. The
            // callback below only changes its status.
            MessageStore.getInstance().saveMessage(txt);
            refreshMessages();
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            inputEditText.setText("");

            // Sent to "/Inbox/chat" for this peer. As wired here, onResult marks the message FAIL
            // and clear marks it SUCCESS, and each then refreshes and scrolls.
            ImManager.getInstance().sendMessageToUser("/Inbox/chat", txt, userId, new ChatHandler() {
                @Override
                public void onResult(int code, String explain) {
                    txt.status = ImMessage.Status.FAIL;
                    refreshMessages();
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }

                @Override
                public void clear() {
                    txt.status = ImMessage.Status.SUCCESS;
                    refreshMessages();
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }
            });

        }

    }

    /**
     * A null path or a missing file returns silently, and a file over the limit shows the too-big
     * toast. The isChat parameter hides the field of the same name; it becomes upMb and
     * reportSend's upload flag. isRecord makes reportSend label the video "recvideo".
     */
    public final void sendVideo(String filePath, boolean isChat, boolean isRecord) {
        if (filePath == null) {
            return;
        }
        File file = FileUtils2.toFile(filePath);
        if (!file.exists()) {
            return;
        }
        if (file.length() > maxFileSize) {
            VersionUtil.j0(R.string.toast_chat_file_toobig1);
            return;
        }
        try {
            VideoMessage vm = new VideoMessage();
            vm.sourcePath = filePath;
            vm.size = file.length();
            vm.name = file.getName();
            vm.upMb = isChat;
            ImMessage im = vm.buildMessage();
            im.to = userId;
            MessageStore.getInstance().saveMessage(im);
            refreshMessages();
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            reportSend(im, isChat, isRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies secureMode into adapter.showEncrypted and rebuilds conversationHolder, then reloads
     * the list from MessageStore. The empty page appears only when the store returns null; an
     * empty non-null list hides it.
     */
    public void refreshMessages() {
        if (secureMode && adapter != null) {
            adapter.showEncrypted = true;
        } else if (adapter != null) {
            adapter.showEncrypted = false;
        }
        conversationHolder = new ConversationHolder(
                MessageStore.getInstance().getConversation(userId));
        if (adapter != null) {
            List<ImMessage> messages = MessageStore.getInstance().getMessages(userId);
            if (messages == null) {
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.GONE);
            }
            adapter.setMessages(messages);
        }
        // Peer ids containing "_" and the fixed notification id get no delete-all button. initView
        // hides the input for the same ids.
        if (!this.userId.contains("_") && !"fcm_zapyago_c4f2b_cloud_userid_1".equals(this.userId)) {
            titleView.rightButton.setWidth(ScreenMetrics.dpToPx(100.0F));
            titleView.rightButton.setSelected(true);
            titleView.rightButton.setSingleLine(true);
            titleView.rightButton.setFocusable(true);
            titleView.rightButton.setFocusableInTouchMode(true);
            ChatConversation conversation = conversationHolder.conversation;
            // With no conversation an empty list is used, so the button is hidden. One stored
            // message is enough to show it.
            List<ImMessage> allMessages = conversation != null ? conversation.loadMessages(true) : new ArrayList<ImMessage>();
            if (allMessages.size() < 1) {
                titleView.rightButton.setVisibility(View.GONE);
            } else {
                titleView.rightButton.setVisibility(View.VISIBLE);
                titleView.setRightButtonText(R.string.delete_all_chat_message);
            }
        }
        // Conversations of type 4 keep their unread count; every other known conversation is
        // marked read on each refresh.
        if (conversationHolder.conversation != null && conversationHolder.conversation.type != 4) {
            conversationHolder.conversation.clearUnread();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Same rule as in the connectivity listener: an empty appName asks the server for the
        // limit, otherwise appName is read as megabytes. Here it runs once, when the fragment is
        // set up.
        if (TextUtils.isEmpty(AppContext.appName)) {
            AppHelper.getRequest(AppHelper.buildUrl("/zgchat/file/limit"), new MaxFileSizeCallback(ChatFragment.this));
        } else {
            long limit = Long.valueOf(AppContext.appName);
            maxFileSize = limit * 1024 * 1024;
        }
    }

    @Override
    public void initView() {
        // The order of steps matters: the arguments are read before the title and adapter, which
        // both use userId. The secure-mode branch at the end decides between loading a key and
        // using the view model. With no root view the method returns and adapter stays null.
        super.initView();
        handler = new Handler();
        View v = getView();

        if (v == null) {
            return;
        }
        // The arguments must carry arg_user_id. Later userId.contains calls need it to be
        // non-null.
        if (getArguments() != null) {
            userId = getArguments().getString("arg_user_id");
            nickName = getArguments().getString("arg_nick_name", "");
            isChat = getArguments().getBoolean("arg_is_chat", false);
            secureMode = getArguments().getBoolean("secure_mode_extra", false);
            shareCode = getArguments().getString("share_code");
        }
        titleView = (TitleView) v.findViewById(R.id.title_view);
        emptyPage = (LinearLayout) v.findViewById(R.id.empty_page);
        // The fixed notification id gets a fixed title and no profile lookup.
        if ("fcm_zapyago_c4f2b_cloud_userid_1".equals(userId)) {
            titleView.setCenterTitle(R.string.fcm_notification);
        } else {
            titleView.setCenterTitle(nickName);
            ProfileManager.ProfileListener listener = new ProfileManager.ProfileListener() {
                @Override
                public void onLoaded(UserProfile profile, String error) {
                    if (profile != null) {
                        titleView.setCenterTitle(profile.getShownName());
                    }
                }

                @Override
                public void onFailed(String error) {

                }
            };
            // If requestProfile already returns a profile, the title changes at once. Otherwise
            // onLoaded changes it when the profile arrives, and a failure keeps the nickname.
            ProfileManager profileManager = new ProfileManager(null);
            UserProfile requestUserProfile = profileManager.requestProfile(userId, listener).profile;
            if (requestUserProfile != null) {
                titleView.setCenterTitle(requestUserProfile.getShownName());
            }
        }
        titleView.setOnTitleViewListener(this);

        selectedFiles = new ArrayList<>();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        recyclerView = (RecyclerView) v.findViewById(R.id.base_list);
        bottomBar = (RelativeLayout) v.findViewById(R.id.bar_bottom);
        loadMoreProgress = (ProgressBar) v.findViewById(R.id.pb_load_more);
        moreButton = (ImageView) v.findViewById(R.id.iv_more);
        moreButton.setOnClickListener(this);
        sendButton = (TextView) v.findViewById(R.id.tv_send);
        sendButton.setOnClickListener(this);

        if (isChat) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        blockTipBar = (MyLinearLayout) v.findViewById(R.id.ll_block_tip_bar);
        // Peers that are not in the friend list get the block tip bar. It is hidden again below
        // for ids containing "_" and for the notification id.
        List<Friend> flist = FriendManager.getInstance().getFriends();


        List<String> friendIds = new ArrayList<>();
        for (int i = 0; i < flist.size(); i++) {
            Friend friend = flist.get(i);
            friendIds.add(friend.userId);
        }
        if (!friendIds.contains(userId)) {
            blockTipBar.setVisibility(View.VISIBLE);
        } else {
            blockTipBar.setVisibility(View.GONE);
        }
        sender = ChatMessageSender.getInstance();
        sender.fragment = this;

        // secureMode given here is only the starting value; refreshMessages later keeps
        // showEncrypted in step with the field.
        adapter = new ChatListAdapter(sender, AppContext.currentActivity, secureMode, userId,
                new ChatListAdapter.ChatActionListener() {
                    public void onCodeClick(String shareCode) {
                        // The role is set on the shared RoleState under its lock before the
                        // remote-receive screen is launched with the clicked share code.
                        RoleState roleState = RoleState.getInstance();
                        synchronized (roleState) {
                            roleState.role = "role_remote_receiver";
                        }
                        Bundle bundle = new Bundle();
                        Intent espace = new Intent(getActivity(), RemoteReceiveActivity.class);
                        bundle.putString("share_code", shareCode);
                        espace.putExtras(bundle);
                        IntentManager.getInstance().launch(getActivity(), espace, 10, 500L);
                    }

                    @Override
                    public void onMessageLongClick(final ImMessage message) {
                        // The long-press menu holds a single delete item, so position 0 is the
                        // only choice that acts.
                        ArrayList<Integer> menuList = new ArrayList<>();
                        menuList.add(R.string.comm_delete);
                        DmBaseAdapter<Integer> adapter = new MenuDialogAdapter(getContext());
                        adapter.setData(menuList);
                        ListDialog.ListParams listParams = new ListDialog.ListParams(getActivity());
                        listParams.adapter = adapter;
                        listParams.itemClickListener = new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (position == 0) {
                                    // 删除
                                    ChatConversation conversation = conversationHolder.conversation;
                                    if (conversation != null) {
                                        conversation.removeMessage(message.msgId);
                                    }

                                    // Type 1 messages are treated as text, and the cast relies on
                                    // their body being a TextMessageBody.
                                    if (message.type == 1) {
                                        TextMessageBody textMessageBody = (TextMessageBody) message.body;
                                        String txt = textMessageBody.text;
                                        // A URL body that does not start with the emotion download
                                        // prefix also has its row in the card table deleted,
                                        // matched by message id in the mid column.
                                        boolean isEmoj = txt.startsWith("http://downloads.example/media/emotion/");
                                        if (AppUtil.isUrl(txt) && !isEmoj) {
                                            CardDao cardDao = CardDao.getInstance();
                                            String msgId = message.msgId;
                                            SQLiteDatabase db = cardDao.dbHelper.getWritableDatabase();
                                            try {
                                                // A failed card delete is logged and does not stop
                                                // the list refresh below.
                                                db.delete("card", "mid = ?", new String[]{msgId});
                                            } catch (Exception e) {
                                                Outline.logError("e", e);
                                            }
                                        }
                                    }
                                    refreshMessages();
                                }
                            }
                        };
                        listParams.cancelable = true;
                        listParams.width = 160;
                        new ListDialog(listParams).show();
                    }
                });

        recyclerView.setAdapter(adapter);
        // Registration is global through the app-wide dispatcher, and onDestroy removes it.
        messageListener = new MessageListener();
        ImMessageDispatcher.getInstance(AppContext.app).addListener(messageListener);
        //文本输入框
        inputEditText = (EditText) v.findViewById(R.id.et_sendmessage);
        final RelativeLayout edittext_layout = (RelativeLayout) v.findViewById(R.id.edittext_layout);
        //输入框的消息监听，
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing one character shows the send button and hides the more button. Clearing
                // the field, which sendText also does, switches them back.
                if (s.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the input closes the more panel. If the panel was never inflated this
                // does nothing.
                setMoreVisiability(View.GONE);
            }
        });
        //secret chat
        encryptSwitchLayout = v.findViewById(R.id.chat_encrypt_switch);
        secretChatSwitch = (Switch) v.findViewById(R.id.secret_chat_switch);
        if (isChat) {
            encryptSwitchLayout.setVisibility(View.VISIBLE);
        } else {
            encryptSwitchLayout.setVisibility(View.GONE);
        }
        // The switch starts from the secure flag that arrived in the arguments.
        secretChatSwitch.setChecked(secureMode);
        secretChatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (suppressSwitch) {
                    suppressSwitch = false;
                    secretChatSwitch.invalidate();
                } else {
                    // Turning secure mode off while the list has messages asks for confirmation,
                    // and ModeToggleListener receives false. With an empty list, or when turning
                    // it on, the chat is reopened at once through openChatActivity, which finishes
                    // the current activity.
                    if (!isChecked) {
                        if (adapter.getItemCount() > 0) {
                            MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(getActivity());
                            builder.cancelable = true;
                            builder.setTitle(R.string.exit_secret_chat_title);
                            builder.message = builder.getActivity().getString(R.string.exit_secret_chat_message);
                            builder.setLeftButton(R.string.cancel, new NoOpClickListener(ChatFragment.this));
                            builder.setRightButton(R.string.yes, new ModeToggleListener(ChatFragment.this, isChecked));
                            builder.create().show();
                        } else {
                            openChatActivity(ChatFragment.this, isChecked);
                        }
                    } else {
                        openChatActivity(ChatFragment.this, isChecked);
                    }
                }
            }
        });
        // Applied after the earlier visibility settings, so for these ids the switch, tip bar and
        // input bar stay hidden even in chat mode.
        if (userId.contains("_") || "fcm_zapyago_c4f2b_cloud_userid_1".equals(userId)) {
            encryptSwitchLayout.setVisibility(View.GONE);
            blockTipBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this, layoutManager));

        // The initial empty page uses the same null-only test as refreshMessages.
        if (MessageStore.getInstance().getMessages(userId) == null) {
            emptyPage.setVisibility(View.VISIBLE);
        } else {
            emptyPage.setVisibility(View.GONE);
        }

        if (secureMode) {
            sessionUsername = UserSession.getInstance().getUsername();
            // getArguments() is called again here without a null check, so secure mode must come
            // with arguments.
            encryptVersion = getArguments().getInt("encrypt_version_extra", 0);
            if (encryptVersion > 1) {
                Toast.makeText(AppContext.app,
                        AppContext.app.getResources().getString(R.string.encrypt_version_low),
                        Toast.LENGTH_SHORT).show();
            }

            // The key is looked up in KeyCache by the logged-in username and the peer id. When it
            // is missing, KeyLoaderTask runs on MessageExecutor.executor, and this branch does not
            // refresh the list.
            secretKey = KeyCache.getInstance().getKey(sessionUsername, userId);
            if (secretKey == null) {
                MessageExecutor.executor.execute(new KeyLoaderTask(this));
            } else {
                refreshMessages();
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        } else {
            // Without secure mode the list comes through the view model instead of a direct
            // refresh.
            initViewModel();
        }
        ImMessage txt = AppHelper.createTextMessage();
        txt.subType = 7;
        if (txt.chatType == 1) {
            txt.msgId = UUID.randomUUID().toString();
        }
        // Sends the share code from the arguments as a type 7 text. When share_code is absent it
        // is null, and sendText returns without sending.
        sendText(shareCode, 7);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果返回了图片路径，就直接发送
        if (resultCode == 101) {
            //相机模式从camera中获取图片然后返回
            Log.i("CJT", "picture");
            String head = data.getStringExtra("path");
            sendImage(head, true, true, 0);
        }
        if (resultCode == 102) {
            String videoPath = data.getStringExtra("path");
            // The recorded video gets a FileItem named temp1, temp2 and so on. data.getData() is
            // passed on so that sendVideoItem can look up the real path if the file is missing.
            FileItem item = new FileItem(new DmFileCategory(3, 0));
            item.path = videoPath;
            item.name = "temp" + (tempIndex++);
            sendVideoItem(item, data.getData());
        }
        // Every request code below is handled only when the result is RESULT_OK; a cancelled
        // picker or camera leaves everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //文件发送
                case 24:
                    // The returned "type" extra chooses the handleSelectedFiles branch. A missing
                    // extra gives 0, which matches no branch, so nothing is sent.
                    ArrayList<String> filePaths = data.getStringArrayListExtra("file_select_result");
                    int fileType = data.getIntExtra("type", 0);
                    handleSelectedFiles(filePaths, fileType, 0);
                    break;
                case 19:
                    // Picker results replace selectedFiles and are sent as type 2: paths ending in
                    // .mp4 as videos and all others as images.
                    ArrayList<String> results = data.getStringArrayListExtra("select_result");
                    selectedFiles.clear();
                    selectedFiles.addAll(results);
                    handleSelectedFiles(selectedFiles, 2, 0);
                    break;
                case REQUEST_FULLSCREEN_CODE:
                    // Builds a timestamped .mp4 path in the video directory and launches system
                    // capture at quality 1 with that output. From API 24 on it also grants read
                    // access to the URI.
                    videoPath = StorageManager2.getInstance().getVideoDir()
                            + File.separator + FileUtils2.formatDate(System.currentTimeMillis()) + ".mp4";
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils2.toUri(FileUtils2.toFile(videoPath)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    startActivityForResult(intent, REQUEST_VIDEO_CODE);
                    break;
                case REQUEST_VIDEO_CODE:
                    // Uses the videoPath stored when capture started. data may be null here, and
                    // sendVideoItem then skips the media-store lookup.
                    if (!TextUtils.isEmpty(videoPath)) {
                        FileItem item = new FileItem(new DmFileCategory(3, 0));
                        item.path = videoPath;
                        item.name = "temp" + (tempIndex++);
                        sendVideoItem(item, data == null ? null : data.getData());
                    }
                    break;
                case REQUEST_TAKE_PHOTO:
                    //拍照模式从原生相机中获取返回的照片路径
                    String temp = cameraFile.getAbsolutePath();
                    sendImage(temp, true, true, 0);
                    break;
                case REQUEST_CODE_CAMERA:
                    // Capture needs storage mounted read-write; otherwise a toast is shown and
                    // nothing is launched.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(AppContext.app,
                                getResources().getString(R.string.toast_chat_sdcard_error_message),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        cameraFile = FileUtils2.toFile(StorageManager2.getInstance().getPhotoDir()
                                + File.separator + FileUtils2.formatDate(System.currentTimeMillis()) + ".jpg");
                        // Creates the photo directory first, so the camera can write the
                        // timestamped .jpg into it.
                        cameraFile.getParentFile().mkdirs();
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        startActivityForResult(captureIntent, REQUEST_TAKE_PHOTO);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_more:
                // The first tap also covers a panel that was never inflated. The keyboard is
                // hidden only when the window's soft input mode is not already hidden and some
                // view has focus.
                if (morePanel == null || morePanel.getVisibility() == View.GONE) {
                    System.out.println("more gone");
                    if (getActivity().getWindow().getAttributes().softInputMode
                            != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            && getActivity().getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    setMoreVisiability(View.VISIBLE);
                    // btnContainer was set by setMoreVisiability on the line above, so it is not
                    // null here.
                    btnContainer.setVisibility(View.VISIBLE);
                } else {
                    // Closing while the GIF grid is shown first puts back the button grid, so the
                    // next opening starts with the buttons.
                    if (panelRecyclerView.getVisibility() == View.VISIBLE) {
                        panelRecyclerView.setVisibility(View.GONE);
                        gifHideView.setVisibility(View.GONE);
                        btnContainer.setVisibility(View.VISIBLE);
                    }
                    setMoreVisiability(View.GONE);
                }
                break;
            case R.id.tv_camera:
                getPermissions();
                break;
            case R.id.select_video_photo: {
                // The picker allows up to 9 items, hides its own camera and starts from the last
                // selection; its result comes back on request 19.
                PhotoPickerIntent intent = new PhotoPickerIntent(getContext());
                intent.setSelectCountMode(2);
                intent.putExtra("show_camera", false);
                intent.putExtra("max_select_count", 9);
                intent.putStringArrayListExtra("default_result", selectedFiles);
                intent.putExtra("skip_code", 1001);
                startActivityForResult(intent, 19);
            }
            break;
            case R.id.select_file:
                openFileSelect();
                break;
            case R.id.tv_send:
                String s = inputEditText.getText().toString();
                // Type -1 adds no z_msg_type, so this is sent as plain text.
                sendText(s, -1);
                break;
            case R.id.select_Gif:
                btnContainer.setVisibility(View.GONE);
                panelRecyclerView.setVisibility(View.VISIBLE);
                gifHideView.setVisibility(View.VISIBLE);
                // Swaps the button grid for the GIF grid, then asks for the emoji URL list, which
                // is handled by UrlListCallback.
                AppHelper.getEmojis(new UrlListCallback(this));
                break;
            case R.id.gif_hide:
                // Has no break and falls through to default, which only breaks.
                btnContainer.setVisibility(View.VISIBLE);
                panelRecyclerView.setVisibility(View.GONE);
                gifHideView.setVisibility(View.GONE);
            default:
                break;
        }
    }

    /**
     * Type codes: 2 and 3 send mixed media by extension, 7 sends recorded videos, 5 APKs, 4 audio,
     * and 6 resolves and classifies any file. Other types send nothing. index is only forwarded to
     * sendImage.
     */
    public final void handleSelectedFiles(ArrayList<String> multiFiles, int type, int index) {
        switch (type) {
            //视频、图片
            case 2:
            case 3:
                for (String imagePath : multiFiles) {
                    // Only paths ending in lowercase ".mp4" go to sendVideo. Everything else in
                    // this branch is sent as an image.
                    if (imagePath.endsWith(".mp4")) {
                        sendVideo(imagePath, true, false);
                    } else {
                        sendImage(imagePath, true, false, index);
                    }
                }
                break;
            case 7:
                for (String file : multiFiles) {
                    // Type 7 comes from sendVideoItem. isRecord is true, so reportSend labels
                    // these videos "recvideo".
                    sendVideo(file, true, true);
                }
                break;
            case 5:
                for (String item : multiFiles) {
                    sendApp(item, true);
                }
                break;
            case 6:
                for (String item : multiFiles) {
                    // Each path is turned into a Uri. A content URI is resolved through the DATA
                    // column of its first row, and a file URI through its path. A non-empty result
                    // replaces item.
                    Uri uri = FileUtils2.toUri(FileUtils2.toFile(item));
                    String itemPath = "";
                    if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                        Cursor cursor = null;
                        try {
                            cursor = getActivity().getContentResolver()
                                    .query(uri, null, null, null, null);
                            if (cursor != null) {
                                String[] proj = cursor.getColumnNames();
                                // getColumnIndexOrThrow throws when there is no DATA column. The
                                // catch logs it and the original path string is kept.
                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                if (cursor.moveToFirst()) {
                                    itemPath = cursor.getString(column_index);
                                }
                                cursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
                            itemPath = uri.getPath();
                        }
                    }
                    if (!TextUtils.isEmpty(itemPath)) {
                        item = itemPath;
                    }
                    // An empty path, a missing file or one over the limit each show a toast and
                    // move on to the next entry, so one bad file does not stop the others.
                    if (TextUtils.isEmpty(item)) {
                        VersionUtil.j0(R.string.toast_chat_findfile_failed);
                        continue;
                    }
                    File f = FileUtils2.toFile(item);
                    if (f == null || !f.exists()) {
                        VersionUtil.j0(R.string.toast_chat_findfile_failed);
                        continue;
                    }
                    long i = f.length();
                    if (f.length() > maxFileSize) {
                        VersionUtil.j0(R.string.toast_chat_file_toobig1);
                        continue;
                    }
                    // Resolver code 3 sends an image, 2 a video, 1 audio, and 12 an APK when its
                    // package info can be read. Anything else, including an unreadable APK, falls
                    // through to a generic file message.
                    int filetype = FileTypeResolver.getFileType(item);
                    if (3 == filetype) {
                        sendImage(item, true, false, index);
                        continue;
                    }
                    if (2 == filetype) {
                        sendVideo(item, true, false);
                        continue;
                    }
                    if (1 == filetype) {
                        sendAudio(item, true);
                        continue;
                    }
                    PackageInfo packageInfo;
                    if (12 == filetype) {
                        packageInfo = null;
                        try {
                            packageInfo = AppContext.getPackageManager().getPackageArchiveInfo(item, PackageManager.GET_ACTIVITIES);
                        } catch (Exception e) {
                            Outline.logError("load apk info", e);
                        }
                        if (packageInfo != null) {
                            FileItem apk = new FileItem(new DmFileCategory(1, 0));
                            apk.path = item;
                            apk.packageName = packageInfo.packageName;
                            apk.versionCode = packageInfo.versionCode;
                            apk.versionName = packageInfo.versionName;
                            final PackageManager pm = AppContext.getPackageManager();
                            CharSequence label = pm.getApplicationLabel(packageInfo.applicationInfo);
                            if (label != null) {
                                apk.label = label.toString();
                            } else {
                                apk.title = apk.packageName;
                            }
                            // sendApp is given only the path and reads the archive again on its
                            // own.
                            sendApp(item, true);
                            continue;
                        }
                    }
                    // A generic file message always has upMb set to true and is recorded as
                    // neither captured nor recorded.
                    BaseMessage bm = new BaseMessage();
                    bm.sourcePath = item;
                    bm.size = f.length();
                    bm.name = f.getName();
                    bm.upMb = true;
                    ImMessage im = bm.buildMessage();
                    im.to = userId;
                    MessageStore.getInstance().saveMessage(im);
                    refreshMessages();
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    reportSend(im, true, false);
                }
                break;
            case 4:
                for (String musilFile : multiFiles) {
                    sendAudio(musilFile, true);
                }
                break;

        }
    }

    /**
     * Used for every non-text send. The network tag is "m" on mobile data and "w" otherwise,
     * including when there is no active network or the lookup throws. Only file messages are sent
     * here; text messages never come through this method.
     */
    public final void reportSend(ImMessage msg, boolean b, boolean r) {
        NetworkInfo ni = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            ni = cm.getActiveNetworkInfo();
        } catch (Exception e) {
        }

        String net;
        if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            net = "m";
        } else {
            net = "w";
        }
        String type = "msg";
        if (AppUtil.isFileMessage(msg)) {
            // In secure mode a file message gets a fresh random IV and the encryption flags, with
            // both statuses at 0 and key version 1. This method does not use secretKey.
            if (secureMode) {
                String iv = Base64.encodeToString(AppUtil.generateRandomBytes(), Base64.NO_WRAP);
                msg.putInt("encrypt_key_version", 1);
                msg.putString("encrypt_file_iv", iv);
                msg.putBoolean("isEncrypt", true);
                msg.putInt("encrypt_message_send_status", 0);
                msg.putInt("encrypt_message_receive_status", 0);
            }
            // The upload flag b comes from the caller: isSdcardFile, isChat, or true for generic
            // files.
            sender.sendMessage(msg, false, b);

            // Maps z_msg_type to a label: 4 is "file", 3 "video" or "recvideo", 1 "image" or
            // "takepic", 2 "audio", 5 "app", and anything else "msg". The captured or recorded
            // flag r picks the second label.
            int z_type = msg.getInt("z_msg_type", 0);
            if (z_type == 4) {
                type = "file";
            } else if (z_type == 3) {
                type = r ? "recvideo" : "video";
            } else if (z_type == 1) {
                type = r ? "takepic" : "image";
            } else if (z_type == 2) {
                type = "audio";
            } else if (z_type == 5) {
                type = "app";
            } else {
                type = "msg";
            }
            String size = msg.getString("z_msg_size", "0");
            // The size is turned into kilobytes by integer division: "2048000" gives 2000.
            // Long.parseLong throws on text that is not a number.
            long fileLength = Long.parseLong(size) / 1024;

            if (!"msg".equals(type)) {

                HashMap<String, Object> lengthMap = new HashMap<String, Object>();
                lengthMap.put("type", type);
                lengthMap.put("chattype", "user");
                lengthMap.put("net", net);

            }
        }

        // This map, holding type, chat type "user" and the network tag, is built for every call,
        // file or not.
        HashMap<String, Object> lengthMap = new HashMap<String, Object>();
        lengthMap.put("type", type);
        lengthMap.put("chattype", "user");
        lengthMap.put("net", net);

    }


    // ------------------------
    private final static int REQUEST_TAKE_PHOTO = 18;
    /**
     * Request codes matched in onActivityResult. They do not clash with the file selector's 24,
     * the picker's 19 or the camera activity's 100.
     */
    private final static int REQUEST_VIDEO_CODE = 26;
    private final static int REQUEST_FULLSCREEN_CODE = 30873;
    private final static int REQUEST_CODE_CAMERA = 30864;

    /**
     * 文件选择
     */
    public final void openFileSelect() {
        // The result comes back on request 24, where the returned "type" extra picks the
        // handleSelectedFiles branch; 6 is the generic-file branch.
        Intent selector = new Intent(AppContext.app, FileSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 6);
        bundle.putBoolean("isLocal", false);
        bundle.putBoolean("ischat", true);
        selector.putExtras(bundle);
        startActivityForResult(selector, 24);
    }

    /**
     * The name is the app label plus ".apk", so a label of "Notes" gives "Notes.apk". If the
     * archive cannot be parsed, getPackageArchiveInfo returns null, the next line throws, the
     * catch logs it and nothing is sent.
     */
    public final void sendApp(String itemPath, boolean isChat) {
        File file = FileUtils2.toFile(itemPath);
        if (!file.exists()) {
            return;
        }
        long i = file.length();
        if (file.length() > maxFileSize) {
            VersionUtil.j0(R.string.toast_chat_file_toobig1);
            return;
        }
        try {
            ApkMessage am = new ApkMessage();
            String absolutePath = file.getAbsolutePath();


            final PackageManager pm = AppContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(absolutePath, 0);
            CharSequence label = pm.getApplicationLabel(info.applicationInfo);


            am.name = (String) label + ".apk";
            am.sourcePath = itemPath;
            am.size = file.length();
            // A second lookup fills apkInfo, using -1 and empty strings when no package info is
            // available.
            PackageInfo packageInfo = AppContext.getPackageManager().getPackageArchiveInfo(itemPath, 0);
            am.apkInfo = app.transfer.model.FileUtils2.buildApkKey(packageInfo != null ? packageInfo.versionCode : -1,
                    packageInfo != null ? packageInfo.versionName : "", packageInfo != null ? packageInfo.packageName : "");
            am.upMb = isChat;
            ImMessage im = am.buildMessage();
            im.to = userId;

            MessageStore.getInstance().saveMessage(im);
            refreshMessages();
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            reportSend(im, isChat, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendAudio(String itemPath, boolean isChat) {
        File file = FileUtils2.toFile(itemPath);
        // The DmAudio is read before the existence check. Its title becomes the message name when
        // it is not empty, otherwise the file name is used, and audioId is taken from its
        // artistId.
        DmAudio audio = DmAudio.fromPath(new File(itemPath));
        if (!file.exists()) {
            return;
        }
        if (file.length() > maxFileSize) {
            VersionUtil.j0(R.string.toast_chat_file_toobig1);
            return;
        }
        try {
            AudioMessage aum = new AudioMessage();
            aum.sourcePath = itemPath;
            aum.size = file.length();
            if (!TextUtils.isEmpty(audio.title)) {
                aum.name = audio.title;
            } else {
                aum.name = file.getName();
            }
            aum.audioId = audio.artistId;
            aum.upMb = isChat;
            ImMessage im = aum.buildMessage();
            im.to = userId;

            MessageStore.getInstance().saveMessage(im);
            refreshMessages();
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            reportSend(im, isChat, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendVideoItem(final FileItem item, final Uri data) {
        // 文件不存在时从媒体库查询真实路径和时长
        final boolean needQuery = !new File(item.path).exists() && data != null;

        // Finds the video's duration, first from the media store and otherwise with
        // MediaMetadataRetriever, then sends the video as a recorded item.
        new BackgroundTask<Void, Void, Long>() {
            long length = 0;

            @Override
            @TargetApi(10)
            public Long doInBackground(Void... params) {
                if (needQuery) {
                    String path = "";
                    Cursor c = AppContext.app.getContentResolver().
                            query(data, new String[]{MediaStore.Files.FileColumns
                                    .DATA, MediaStore.Video.Media.DURATION}, null, null, null);
                    // A null cursor returns a duration of 0, skips the retriever and leaves
                    // item.path unchanged.
                    if (c == null) {
                        return length;
                    }
                    try {
                        // The first row gives both the real path, which replaces item.path, and
                        // the duration. An empty cursor falls through to the retriever on the
                        // original path.
                        if (c.getCount() > 0) {
                            c.moveToFirst();
                            path = c.getString(0);
                            item.path = path;
                            length = c.getLong(1);
                            return length;
                        }
                    } catch (Exception e) {
                    } finally {
                        c.close();
                    }
                }
                MediaMetadataRetriever m = new MediaMetadataRetriever();
                try {
                    m.setDataSource(item.path);
                    // extractMetadata gives the duration in milliseconds as text. A null or failed
                    // result makes parseLong or setDataSource throw, and the duration becomes 0.
                    length = Long.parseLong(
                            m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (Exception e) {
                    length = 0;
                }
                return length;
            }

            @Override
            public void onPostExecute(Long aLong) {
                // The millisecond duration is narrowed to int, so 90,000 ms stays 90000. The
                // single path is then sent as type 7.
                item.duration = aLong.intValue();
                final List<FileItem> list = new ArrayList<>();
                final ArrayList<String> paths = new ArrayList<>();
                paths.add(item.path);
                list.add(item);
                handleSelectedFiles(paths, 7, 0);
            }
        }.execute();
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100 from getPermissions is handled, and an empty result, as from a cancelled
        // dialog, returns.
        if (requestCode == 100) {
            if (grantResults.length < 1) {
                return;
            }
            int denied = 0;
            // Index 0 is storage and index 2 is camera, matching the request order in
            // getPermissions. The audio result at index 1 is not checked.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                denied++;
            }
            if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                denied++;
            }
            if (denied == 0) {
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * Inflates the more panel from its ViewStub the first time it is made visible. Hiding it
     * before then does nothing. The GIF grid starts hidden, and the four action buttons are wired
     * to onClick.
     */
    private void setMoreVisiability(int visibility) {
        if (morePanel == null) {
            if (visibility == View.GONE) {
                return;
            }
            // A ViewStub can be inflated only once, and the null check on morePanel keeps this
            // from running twice.
            morePanel = ((ViewStub) getActivity().findViewById(R.id.vs_more)).inflate();
            LinearLayout points = (LinearLayout) getActivity().findViewById(R.id.lay_point);
            RelativeLayout emotion = (RelativeLayout) getActivity().findViewById(R.id.ll_face_container);
            btnContainer = (LinearLayout) getActivity().findViewById(R.id.ll_btn_container);
            panelRecyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
            gifHideView = (ImageView) getActivity().findViewById(R.id.gif_hide);
            gifHideView.setOnClickListener(this);
            gifHideView.setVisibility(View.GONE);
            panelRecyclerView.setVisibility(View.GONE);
            // A horizontal grid with a span count of 2 lays the GIF images out in two rows that
            // scroll sideways.
            LinearLayoutManager manager = new GridLayoutManager(getContext(), 2);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            panelAdapter = new PanelImageAdapter(getContext(), new SendTextListener(this));
            panelRecyclerView.setLayoutManager(manager);
            panelRecyclerView.setAdapter(panelAdapter);
            TextView gif = (TextView) getView().findViewById(R.id.select_Gif);
            gif.setOnClickListener(this);
            TextView image = (TextView) getView().findViewById(R.id.select_video_photo);
            image.setOnClickListener(this);
            TextView camera = (TextView) getView().findViewById(R.id.tv_camera);
            camera.setOnClickListener(this);
            TextView file = (TextView) getView().findViewById(R.id.select_file);
            file.setOnClickListener(this);
        }
        morePanel.setVisibility(visibility);
    }

    /**
     * 打开聊天界面
     */
    public static void openChatActivity(ChatFragment fragment, boolean secure) {
        // Reopens the chat in a new ChatActivity with the same peer, chat mode on, the chosen
        // secure flag and encrypt version 1, then finishes the current activity. Nickname and
        // share code are not passed, so the new screen sends no share code.
        Intent intent = new Intent(fragment.getContext(), ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("arg_user_id", fragment.userId);
        bundle.putBoolean("arg_is_chat", true);
        bundle.putBoolean("secure_mode_extra", secure);
        bundle.putInt("encrypt_version_extra", 1);
        intent.putExtras(bundle);
        IntentManager.getInstance().launch(fragment.getActivity(), intent, 18, 500L);
        fragment.getActivity().finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_list_fragment_layout;
    }

    @Override
    public void onLeft() {
        getActivity().onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mRefreshHandler is replaced with a new RefreshHandler, built with an interval of 500, on
        // every resume.
        mRefreshHandler = new RefreshHandler(this, 500);
    }

    @Override
    public void onRight() {
        super.onRight();
        // Asks for confirmation before deleting the whole chat. Clearing is done by
        // ClearChatClickListener; the button is shown only when refreshMessages finds messages.
        MessageDialog.MessageBuilder builder = new MessageDialog.MessageBuilder(getActivity());
        builder.cancelable = true;
        builder.setTitle(R.string.exit_delete_all_message);
        builder.setMessageResource(R.string.exit_delete_message_tip);
        builder.setLeftButton(R.string.cancel, new NoOpClickListener(this));
        builder.setRightButton(R.string.yes, new ClearChatClickListener(this));
        builder.create().show();
    }

    /**
     * The secure chat's key has been loaded: the messages can be shown.
     */
    public void onKeyReady() {
        // Refreshes from MessageStore and scrolls to the last item, the same as the secure branch
        // of initView does when a key is already cached.
        refreshMessages();
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    public static class RefreshHandler extends ThrottledHandler<ChatFragment> {
        public ChatFragment fragment;

        public RefreshHandler(ChatFragment host, int interval) {
            super(host, interval);
        }

        @Override
        public void onThrottled() {
            // Gets the host fragment with get() and does nothing if it is gone or marked
            // destroyed, so no refresh touches a destroyed view.
            fragment = get();
            if (fragment == null || fragment.mIsDestroyed) {
                return;
            }
            fragment.refreshMessages();
            fragment.recyclerView.scrollToPosition(fragment.adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handler is created at the start of initView, before its early return, so it is set here
        // whenever initView has run.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // In secure mode with encrypted display on, messages are removed from the conversation
        // when they are outgoing (direction 1) with send status 1, or incoming (direction 2) with
        // receive status 1.
        if (adapter != null && secureMode && conversationHolder != null) {
            ChatConversation conversation = conversationHolder.conversation;

            if (adapter.showEncrypted) {
                for (int i = 0; i < adapter.messages.size(); i++) {
                    ImMessage msg = adapter.messages.get(i);
                    if (msg.getInt("encrypt_message_send_status", 0) == 1
                            && msg.direction == 1) {
                        conversation.removeMessage(msg.msgId);
                    } else if (msg.getInt("encrypt_message_receive_status", 0) == 1
                            && msg.direction == 2) {
                        conversation.removeMessage(msg.msgId);
                    }
                }
            }
        }
        // Removes the listener that initView registered, so the dispatcher stops calling this
        // fragment.
        ImMessageDispatcher.getInstance(AppContext.app).removeListener(messageListener);
    }
}
