/*
 * Shows the friend list for the user id passed in the fragment arguments, or an empty page with a
 * message. initView binds the views and builds the backup hint, whose middle part is a tappable
 * link; initData then wires the adapter and a ViewModel made through ContactListViewModel.Factory,
 * observed by a ContactsObserver. Because initData uses views bound in initView, initView must run
 * first. onResume asks the ViewModel to reload on every return to the screen and refreshes the
 * device badge on the title bar. The title's left action goes back and its right action opens the
 * device transfer screen.
 */
package com.zenbezo.minishare.ui.activity.contact;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.boot.AppContext;
import app.scan.IntentManager;
import app.device.DeviceManager;
import app.contact.list.ContactsObserver;
import app.contact.list.FriendListLoader;
import app.contact.list.FriendListRequest;
import device.identity.NetworkUtil;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.preference.safe.SafeActivity;
import com.zenbezo.minishare.ui.activity.transdevice.TransferDeviceActivity;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

public class ContactListFragment extends BaseFragment {
    public TitleView titleView;
    public RecyclerView contactList;
    public ContactsAdapter adapter;
    public View emptyPage;
    public TextView emptyText;
    public LinearLayout backupTips;
    public TextView tipsSpan;
    public ContactListViewModel viewModel;
    public String userId;
    public String shareCode;

    @Override
    public void initData() {
        // The adapter is built against the app-wide current activity, with a row listener that
        // keeps a reference to this fragment.
        this.adapter = new ContactsAdapter(AppContext.currentActivity, new ContactItemListener(this));
        this.contactList.setAdapter(this.adapter);
        ContactListViewModel.Factory factory = new ContactListViewModel.Factory(new FriendListLoader());
        // Scoped to this fragment, so the provider returns the same ViewModel across configuration
        // changes instead of calling the factory again.
        this.viewModel = (new ViewModelProvider(this, factory)).get(ContactListViewModel.class);
        this.viewModel.getData().observe(this, new ContactsObserver(this));
        if(!NetworkUtil.isNetworkAvailable()) {
            // Without a network the empty page is shown at once, before any data arrives.
            this.setEmpty(R.string.home_circle_no_web);
        }

        DeviceManager deviceManager = DeviceManager.getInstance();
        if(deviceManager.hasUnclicked()) {
            this.titleView.deviceBadgeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_list;
    }

    @Override
    public void initView() {
        View view = this.getView();
        // Nothing is bound when the fragment has no view yet, leaving every view field null.
        if(view == null) {
            return;
        }
        if(this.getArguments() != null) {
            this.userId = this.getArguments().getString("arg_user_id");
            this.shareCode = this.getArguments().getString("share_code");
        }

        this.titleView = view.findViewById(R.id.title_view);
        this.titleView.setOnTitleViewListener(this);
        this.contactList = view.findViewById(R.id.contact_list);
        this.contactList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.emptyPage = view.findViewById(R.id.empty_page);
        this.emptyText = view.findViewById(R.id.empty_txt);
        this.backupTips = view.findViewById(R.id.backup_tips);
        this.tipsSpan = view.findViewById(R.id.tips_span);
        // The hint is the three strings joined in order; only the middle one becomes a link.
        String tipsStart = this.getString(R.string.backup_friend_tips_3);
        String tipsLink = this.getString(R.string.backup_friend_tips_4);
        String tipsEnd = this.getString(R.string.backup_friend_tips_5);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(tipsStart);
        builder.append(tipsLink);
        builder.append(tipsEnd);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#009ad6"));
        class notifii extends ClickableSpan {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Left empty so the link is drawn without the default underline
            }
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ContactListFragment.this.getActivity(), SafeActivity.class);
                IntentManager.getInstance().launch(ContactListFragment.this.getActivity(), intent, 21, 500L);
            }
        }
        notifii notifii = new notifii();
        // Both spans cover exactly the middle string: with a start of 10 characters and a link of
        // 4, they cover offsets 10 to 14.
        builder.setSpan(notifii, tipsStart.length(), tipsStart.length() + tipsLink.length(), 34);
        builder.setSpan(colorSpan, tipsStart.length(), tipsStart.length() + tipsLink.length(), 34);
        this.tipsSpan.setText(builder);
        // LinkMovementMethod is what lets the TextView route taps to the ClickableSpan.
        this.tipsSpan.setMovementMethod(LinkMovementMethod.getInstance());
        this.titleView.showLeftBadge();
    }

    @Override
    public void onLeft() {
        this.getActivity().onBackPressed();
    }

    @Override
    public void onRight() {
        this.startActivity(new Intent(this.getActivity(), TransferDeviceActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        FriendListRequest query = new FriendListRequest();
        // The request is rebuilt on every resume, so the list is reloaded each time the fragment
        // returns to the foreground.
        query.url = this.userId;
        this.viewModel.loadDataList(query);
        DeviceManager deviceManager = DeviceManager.getInstance();
        // Unlike initData, this branch also hides the badge once nothing is unclicked.
        if(deviceManager.hasUnclicked()) {
            this.titleView.deviceBadgeView.setVisibility(View.VISIBLE);
        } else {
            this.titleView.deviceBadgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both the list and the backup hint so only the empty message is visible.
     */
    public void setEmpty(int strId) {
        this.emptyPage.setVisibility(View.VISIBLE);
        this.backupTips.setVisibility(View.GONE);
        this.contactList.setVisibility(View.GONE);
        this.emptyText.setText(strId);
    }

    /**
     * The adapter's row listener: a tapped row opens the chat with that friend from this fragment.
     */
    public static class ContactItemListener implements ContactsAdapter.ContactListener {
        public final ContactListFragment fragment;

        public ContactItemListener(ContactListFragment fragment) {
            this.fragment = fragment;
        }
    }
}
