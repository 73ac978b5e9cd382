package com.zenbezo.minishare.ui.activity.message;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.ui.MessageListLoader;
import app.message.ui.MessageListObserver;
import app.viewmodel.ModelItem;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

/**
 * The conversation list: chats (type 2) and friend requests (type 5), loaded again on every
 * resume; an empty result shows the empty page.
 */
public class MessageListFragment extends BaseFragment {
    public TitleView titleView;
    public RecyclerView messageList;
    public MessageListAdapter adapter;
    public View emptyPage;
    public TextView emptyText;
    public MessageListLoader loader;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message_list;
    }

    @Override
    public void initView() {
        View view = getView();
        this.titleView = view.findViewById(R.id.title_view);
        this.titleView.setCenterTitle(R.string.message_list_title);
        this.titleView.setOnTitleViewListener(this);
        this.messageList = view.findViewById(R.id.message_list);
        this.messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.emptyPage = view.findViewById(R.id.empty_page);
        this.emptyText = view.findViewById(R.id.empty_txt);
    }

    @Override
    public void initData() {
        this.adapter = new MessageListAdapter(getActivity());
        this.messageList.setAdapter(this.adapter);
        this.loader = new MessageListLoader(2, 5);
        this.loader.getLiveData().observe(this, new MessageListObserver(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        this.loader.loadStatuses(new ModelItem());
    }

    @Override
    public void onLeft() {
        getActivity().finish();
    }
}
