package com.zenbezo.minishare.ui.activity.chat;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel.ModelItem;
import chat.media.MessageLoadTask;

import com.zenbezo.minishare.manager.im.msg.ImMessage;
import com.zenbezo.minishare.ui.frame.BaseViewModel;

import java.util.List;

/**
 * Holds one conversation's messages, loaded off the main thread by a MessageLoadTask.
 */
public class ChatViewModel extends BaseViewModel<List<ImMessage>, ModelItem> {
    public ChatViewModel(MessageLoadTask repository) {
        super(repository);
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        public MessageLoadTask repository;

        public Factory(MessageLoadTask repository) {
            this.repository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new ChatViewModel(this.repository);
        }
    }
}
