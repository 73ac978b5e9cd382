/*
 * Runs the group chat screen: the message list, a text editor, an emoji panel and a media picker
 * panel. initView finds the views and wires the listeners. initData, which needs the chatList that
 * initView sets, then builds the adapter, the emoji table and the view model. Messages from
 * ChatStore go through ListObserver into the view model's items, and the items observer copies
 * them into the adapter and scrolls to the end. Sending text adds a ChatMessage to ChatStore and
 * sends it as a packet to each peer from the view model's SDK. The emoji and media panels are
 * inflated from ViewStubs on first use, and shown flags let opening one panel close the other and
 * hide the keyboard.
 */
package com.zenbezo.minishare.ui.activity.groupchat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.boot.AppContext;
import app.chat.state.ChatMessage;
import app.chat.state.ChatObserver;
import app.chat.state.ChatStore;
import app.chat.state.EmojiPageListener;
import app.chat.state.EmojiUtils;
import app.chat.state.InputFocusListener;
import app.chat.state.ListObserver;
import app.chat.state.ShowFilesClickListener;
import app.chat.state.ShowInfoClickListener;
import app.chat.state.ShowMembersClickListener;
import app.chat.state.ViewSwitchRunnable;
import app.connection.DmConnectionManager;
import app.connection.Packet;
import app.transfer.Peer;
import app.transfer.SdkCore;
import device.identity.NetworkUtil;
import user.account.UserSession;

import com.brivanix.sdk.core.DmMessageActor;
import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.localfile.audio.AudioFragment;
import com.zenbezo.minishare.ui.activity.localfile.image.folder.ImageFolderFragment;
import com.zenbezo.minishare.ui.activity.localfile.video.VideoFragment;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.view.ExpandGridView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class GroupChatFragment extends BaseFragment implements ChatObserver {
    public static final int DEFAULT_MODE = 0;
    public ChatEntityAdapter adapter;
    public AudioFragment audioFragment;
    /**
     * Like imageShown and videoShown, this flag is cleared in onChanged2 after its fragment is
     * hidden.
     */
    public boolean audioShown = false;
    public RecyclerView chatList;
    public EditText editor;
    /**
     * Emoji resource names in array order: the first 14 fill emotion page one and the rest fill
     * page two.
     */
    public List<String> expressionRes;
    public View emotionPanel = null;
    public ViewPager emotionPager;
    public boolean emotionPanelShown = false;
    /**
     * Maps each emoji resource name to its code wrapped in square brackets; this text is inserted
     * into the editor when the emoji is tapped.
     */
    public Map<String, String> emojiMap = new HashMap();
    /**
     * Created in initView and used to post the delayed view switch and the delayed scroll.
     */
    public Handler handler;
    /**
     * Recomputed after each edit, just before a ViewSwitchRunnable is posted.
     */
    public boolean hasText = false;
    public ImageView addMoreButton;
    public ImageFolderFragment imageFragment;
    public boolean imageShown = false;
    public TextView sendButton;
    public ImageView emotionButton;
    public View mediaPanel;
    public boolean mediaPanelShown = false;
    public LinearLayout pointLayout;
    public ArrayList<ImageView> pointViews;
    public TitleView titleView;
    public VideoFragment videoFragment;
    public boolean videoShown = false;
    public GroupChatViewModel viewModel;

    /**
     * Walks the two string arrays in parallel, so emoji_codes must have at least as many entries
     * as emoji_res_names or codes[j] throws. As a side effect it fills emojiMap.
     */
    private List<String> getExpressionRes() {
        List<String> list = new ArrayList<>();
        String[] codes = AppContext.app.getResources().getStringArray(R.array.emoji_codes);
        String[] resNames = AppContext.app.getResources().getStringArray(R.array.emoji_res_names);
        int i = resNames.length;
        for (int j = 0; j < resNames.length; j++) {
            list.add(resNames[j]);
            this.emojiMap.put(resNames[j], "[" + codes[j] + "]");
        }
        return list;
    }

    @Override
    public void initData() {
        super.initData();
        this.adapter = new ChatEntityAdapter(getActivity());
        // Orientation 1 is vertical and the layout is not reversed, so the newest message, the
        // last item, is at the bottom.
        this.chatList.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        this.chatList.setAdapter(this.adapter);
        this.expressionRes = getExpressionRes();
        // ViewModelProvider(this) scopes the view model to this fragment and not to the activity.
        this.viewModel = (GroupChatViewModel) new ViewModelProvider(this).get(GroupChatViewModel.class);
        final GroupChatViewModel model = this.viewModel;
        // ChatStore's shared message LiveData is passed to the view model through ListObserver,
        // and both observers are bound to this fragment's lifecycle.
        ChatStore.INSTANCE.getMessages().observe(this, new ListObserver(model));
        model.items.observe(this, new Observer<List<ChatMessage>>() {

            @Override
            public void onChanged(List<ChatMessage> items) {
                ChatEntityAdapter chatEntityAdapter = GroupChatFragment.this.adapter;
                // A null list leaves the adapter's contents as they are, but the scroll below
                // still runs.
                if (items != null) {
                    chatEntityAdapter.items.clear();
                    chatEntityAdapter.items.addAll(items);
                    chatEntityAdapter.notifyDataSetChanged();
                }
                GroupChatFragment.this.chatList.scrollToPosition(GroupChatFragment.this.adapter.getItemCount() - 1);
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        View view = getView();
        this.handler = new Handler();
        this.sendButton = (TextView) view.findViewById(R.id.send);
        this.addMoreButton = (ImageView) view.findViewById(R.id.add_more);
        this.emotionButton = (ImageView) view.findViewById(R.id.add_emotion);
        this.chatList = (RecyclerView) view.findViewById(R.id.chat_list);
        this.titleView = (TitleView) view.findViewById(R.id.title);
        this.editor = (EditText) view.findViewById(R.id.editor);
        // With this fragment as the title listener, onLeft below finishes the hosting activity.
        this.titleView.setOnTitleViewListener(this);
        this.addMoreButton.setOnClickListener(this);
        this.emotionButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.editor.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                GroupChatFragment.this.hasText = !TextUtils.isEmpty(s.toString());
                // Each edit posts its own ViewSwitchRunnable 100 ms later, so fast typing queues
                // several of them.
                GroupChatFragment.this.handler.postDelayed(new ViewSwitchRunnable(GroupChatFragment.this), 100L);
            }
        });
        this.editor.setOnClickListener(this);
        this.editor.setOnFocusChangeListener(new InputFocusListener(this));
        // One Bundle with arg_select_mode 2 is given as arguments to all three picker fragments.
        Bundle args = new Bundle();
        args.putInt("arg_select_mode", 2);
        this.imageFragment = new ImageFolderFragment();
        this.imageFragment.setArguments(args);
        this.videoFragment = new VideoFragment();
        this.videoFragment.setArguments(args);
        this.audioFragment = new AudioFragment();
        this.audioFragment.setArguments(args);
    }

    /**
     * Grid tap handler for an emoji page: the backspace cell deletes input, and any other cell
     * appends that emoji's code with its emoji spans added.
     */
    private final class EmotionAdapterClickListener implements AdapterView.OnItemClickListener {
        private final ExpressionAdapter expressionAdapter;

        EmotionAdapterClickListener(ExpressionAdapter expressionAdapter) {
            this.expressionAdapter = expressionAdapter;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String filename = (String) this.expressionAdapter.getItem(position);
            // Any exception thrown while building or appending the span is caught and printed, so
            // the tap does not crash the screen.
            try {
                if ("group_chat_backspace".equals(filename)) {
                    deleteInputedContent();
                    return;
                }
                FragmentActivity activity = GroupChatFragment.this.getActivity();
                Spannable spannable = EmojiUtils.spannableFactory.newSpannable(GroupChatFragment.this.emojiMap.get(filename));
                EmojiUtils.addEmojiSpans(activity, spannable);
                GroupChatFragment.this.editor.append(spannable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // removes a whole emoji code like "[xx]" before the cursor, otherwise a single character
        private void deleteInputedContent() {
            if (!TextUtils.isEmpty(GroupChatFragment.this.editor.getText())) {
                int selectionStart = GroupChatFragment.this.editor.getSelectionStart();
                boolean isEmojiComplete = true;
                if (selectionStart > 0) {
                    String body = GroupChatFragment.this.editor.getText().toString();
                    String tempStr = body.substring(0, selectionStart);
                    int i = tempStr.lastIndexOf("[");
                    int j = tempStr.lastIndexOf("]");
                    // Trace: with text "ab[xy]" and the cursor at 6, tempStr is "ab[xy]", i is 2
                    // and j is 5. If an emoji pattern finds a match in "[xy]", characters 2 to 6
                    // are deleted; if not, only the "]" goes.
                    if (i != -1) {
                        String subStr = tempStr.substring(i, selectionStart);
                        boolean isMatch = false;
                        Iterator<Map.Entry<Pattern, Integer>> it = EmojiUtils.emojiPatterns.entrySet().iterator();
                        while (true) {
                            if (it.hasNext()) {
                                if (it.next().getKey().matcher(subStr).find()) {
                                    isMatch = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        // Both conditions must hold: the text from the last "[" matches some emoji
                        // pattern, and the last "]" sits just before the cursor.
                        if (!isMatch || j != selectionStart - 1) {
                            isEmojiComplete = false;
                        }
                        if (isEmojiComplete) {
                            GroupChatFragment.this.editor.getEditableText().delete(i, selectionStart);
                            return;
                        }
                    }
                    // Reached when no "[" comes before the cursor or the bracketed text is not a
                    // complete emoji. It removes one character. Nothing is deleted when the cursor
                    // is at 0 or the editor is empty.
                    GroupChatFragment.this.editor.getEditableText().delete(selectionStart - 1, selectionStart);
                }
            }
        }
    }

    /**
     * count 1 takes entries 0 to 13 and count 2 takes entry 14 to the end. Any other count gives a
     * page with only the backspace cell. subList throws if expressionRes has fewer than 14
     * entries.
     */
    public final View createEmotionPage(int count) {
        View root = View.inflate(getActivity(), R.layout.group_chat_emotion_gridview, null);
        GridView gridView = (ExpandGridView) root.findViewById(R.id.gridview);
        ArrayList<String> list = new ArrayList<>();
        if (count == 1) {
            List<String> list1 = this.expressionRes;
            list.addAll(list1.subList(0, 14));
        } else if (count == 2) {
            List<String> list2 = this.expressionRes;
            list.addAll(list2.subList(14, list2.size()));
        }
        // Backspace is always the last cell on each page, and EmotionAdapterClickListener
        // recognises it by this name.
        list.add("group_chat_backspace");
        ExpressionAdapter expressionAdapter = new ExpressionAdapter(getActivity(), 1, list);
        gridView.setAdapter(expressionAdapter);
        gridView.setOnItemClickListener(new EmotionAdapterClickListener(expressionAdapter));
        return root;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // An empty editor sends nothing, but it is still cleared at the end of this branch.
        if (id == R.id.send) {
            String content = this.editor.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                GroupChatViewModel model = this.viewModel;
                ChatMessage message = new ChatMessage(1, 1, content, UserSession.getInstance().getProfile().displayName, NetworkUtil.getDeviceId(), 1, "", "");
                // The message goes into ChatStore locally, so the sender's own message reaches the
                // list through the same LiveData chain as incoming messages.
                ChatStore.addMessage(message);
                List<Peer> users = model.sdk.getPeers();
                // send the message to every connected user
                for (Peer peer : users) {
                    SdkCore sdk = model.sdk;
                    String json = message.toJson();
                    String ipAddress = peer.ipAddress;
                    DmConnectionManager connectionManager = sdk.engine;
                    // A fresh packet is built for each peer from the same JSON and handed to the
                    // connection state machine's current state with that peer's IP address.
                    Packet packet = DmMessageActor.buildPacket(11, json, null);
                    connectionManager.stateMachine.currentState.onSend(packet, ipAddress);
                }
            }
            this.editor.getText().clear();
        } else if (id == R.id.editor) {
            hideEmotionPanel();
            hideMediaPanel();
            // Tapping the editor closes both panels and then scrolls to the last row 200 ms later.
            this.handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    GroupChatFragment.this.chatList.scrollToPosition(GroupChatFragment.this.adapter.getItemCount() - 1);
                }
            }, 200L);
        } else if (id == R.id.add_emotion) {
            if (this.emotionPanelShown) {
                hideEmotionPanel();
            } else {
                if (this.emotionPanel == null) {
                    // A ViewStub can be inflated only once. Because emotionPanel stays non-null
                    // afterwards, later opens skip this block and reuse the inflated panel.
                    this.emotionPanel = ((ViewStub) getView().findViewById(R.id.group_chat_emotion_pannel)).inflate();
                    this.emotionPager = (ViewPager) this.emotionPanel.findViewById(R.id.emotion_pager);
                    this.pointLayout = (LinearLayout) this.emotionPanel.findViewById(R.id.lay_point);
                    RelativeLayout faceContainer = (RelativeLayout) this.emotionPanel.findViewById(R.id.ll_face_container);
                    this.pointViews = new ArrayList<>();
                    // -2 is WRAP_CONTENT, but the width and height are then fixed at 15 pixels
                    // with 10-pixel side margins.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(-2, -2));
                    params.leftMargin = 10;
                    params.rightMargin = 10;
                    params.width = 15;
                    params.height = 15;
                    // one page indicator dot per emotion page
                    for (int i = 0; i < 2; i++) {
                        ImageView point = new ImageView(getActivity());
                        point.setBackgroundResource(R.drawable.dm_emoji_page_normal);
                        this.pointLayout.addView(point, params);
                        // The first dot starts out selected, matching the pager's initial page.
                        if (i == 0) {
                            point.setBackgroundResource(R.drawable.dm_emoji_page_selected);
                        }
                        this.pointViews.add(point);
                    }
                    ArrayList<View> pages = new ArrayList<>();
                    View firstPage = createEmotionPage(1);
                    View secondPage = createEmotionPage(2);
                    pages.add(firstPage);
                    pages.add(secondPage);
                    this.emotionPager.setAdapter(new ExpressionPagerAdapter(pages));
                    this.emotionPager.addOnPageChangeListener(new EmojiPageListener(this));
                }
                this.emotionPanelShown = true;
                this.emotionPanel.setVisibility(View.VISIBLE);
                this.emotionButton.setImageResource(R.drawable.tabbar_icon_expression_sel);
                this.chatList.scrollToPosition(this.adapter.getItemCount() - 1);
                // The emoji and media panels are never open together, because opening one closes
                // the other.
                if (this.mediaPanelShown) {
                    hideMediaPanel();
                }
                hideSoftInput();
            }
        } else if (id == R.id.add_more) {
            if (this.mediaPanelShown) {
                hideMediaPanel();
            } else {
                if (this.emotionPanelShown) {
                    hideEmotionPanel();
                }
                // Inflated once on first use, like the emotion panel. The GONE set here is undone
                // at once by the VISIBLE that follows.
                if (this.mediaPanel == null) {
                    this.mediaPanel = ((ViewStub) getView().findViewById(R.id.group_chat_media_panel)).inflate();
                    this.mediaPanel.findViewById(R.id.image).setOnClickListener(new ShowMembersClickListener(this));
                    this.mediaPanel.findViewById(R.id.video).setOnClickListener(new ShowInfoClickListener(this));
                    this.mediaPanel.findViewById(R.id.audio).setOnClickListener(new ShowFilesClickListener(this));
                    ((TextView) this.mediaPanel.findViewById(R.id.tv0)).setText(R.string.dm_input_panel_title_photos);
                    ((TextView) this.mediaPanel.findViewById(R.id.tv1)).setText(R.string.dm_input_panel_tab_title_movies);
                    ((TextView) this.mediaPanel.findViewById(R.id.tv2)).setText(R.string.dm_input_panel_title_music);
                    this.mediaPanel.setVisibility(View.GONE);
                }
                this.mediaPanel.setVisibility(View.VISIBLE);
                this.mediaPanelShown = true;
                // The add button rotates 45 degrees while the panel is open; hideMediaPanel turns
                // it back to 0.
                this.addMoreButton.animate().rotation(45.0f).setDuration(300L).start();
                hideSoftInput();
                this.chatList.scrollToPosition(this.adapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_chat;
    }

    @Override
    public void onLeft() {
        super.onLeft();
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GroupChatViewModel groupChatViewModel = this.viewModel;
        // A non-null viewModel means initData ran, and only then is ChatStore's showEmpty flag
        // reset to false.
        if (groupChatViewModel != null) {
            ChatStore.INSTANCE.getShowEmpty().setValue(Boolean.FALSE);
        }
    }

    @Override // app.chat.state.ChatObserver
    public void onChanged2() {
        if (this.imageShown) {
            hideFragment(this.imageFragment, 2);
            this.imageShown = false;
        }
        if (this.videoShown) {
            hideFragment(this.videoFragment, 2);
            this.videoShown = false;
        }
        if (this.audioShown) {
            hideFragment(this.audioFragment, 2);
            this.audioShown = false;
        }
    }

    /**
     * Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, and the window token comes from the activity's
     * decor view.
     */
    public final void hideSoftInput() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 2);
    }

    /**
     * Safe to call before the panel is inflated: it still clears the flag and resets the icon.
     */
    public final void hideEmotionPanel() {
        View view = this.emotionPanel;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        this.emotionPanelShown = false;
        this.emotionButton.setImageResource(R.drawable.tabbar_icon_expression);
    }

    /**
     * Like hideEmotionPanel, this works when the panel was never inflated, and it turns the add
     * button back to 0 degrees over 200 ms.
     */
    public final void hideMediaPanel() {
        View view = this.mediaPanel;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        this.mediaPanelShown = false;
        this.addMoreButton.animate().rotation(0.0f).setDuration(200).start();
    }
}
