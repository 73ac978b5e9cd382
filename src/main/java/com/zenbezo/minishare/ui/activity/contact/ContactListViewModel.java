/*
 * Holds the friend list for the contact screen, delegating loading to a FriendListLoader handed to
 * the base class. Its Factory carries that loader into the ViewModelProvider, since the provider
 * can only build ViewModels through a factory when the constructor takes arguments.
 */
package com.zenbezo.minishare.ui.activity.contact;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.friend.Friend;
import app.contact.list.FriendListLoader;
import app.contact.list.FriendListRequest;

import com.zenbezo.minishare.ui.frame.BaseViewModel;

import java.util.ArrayList;

public class ContactListViewModel extends BaseViewModel<ArrayList<Friend>, FriendListRequest> {
    public ContactListViewModel(FriendListLoader repository) {
        super(repository);
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        public FriendListLoader repository;

        public Factory(FriendListLoader repository) {
            this.repository = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            ContactListViewModel viewModel = new ContactListViewModel(this.repository);
            return (T) viewModel;
        }
    }
}
