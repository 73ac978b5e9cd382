/*
 * Provides a ViewModel whose data is a list of UserInfo loaded by a TransferUsersLoader that takes
 * ModelItem requests. The factory exists to hand that loader to the constructor, which the default
 * no-argument creation cannot do.
 */
package com.zenbezo.minishare.ui.activity.transdevice;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.transfer.device.TransferUsersLoader;
import app.viewmodel.ModelItem;
import circle.comment.UserInfo;

import com.zenbezo.minishare.ui.frame.BaseViewModel;

import java.util.ArrayList;

public class TransferDeviceViewModel extends BaseViewModel<ArrayList<UserInfo>, ModelItem> {
    public TransferDeviceViewModel(TransferUsersLoader loader) {
        super(loader);
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        public TransferUsersLoader repository;

        public Factory(TransferUsersLoader loader) {
            this.repository = loader;
        }

        @Override // androidx.lifecycle.ViewModelProvider.NewInstanceFactory, androidx.lifecycle.ViewModelProvider.Factory
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Every requested class is answered with a TransferDeviceViewModel, so this factory
            // suits only requests for that class.
            return (T) new TransferDeviceViewModel(this.repository);
        }
    }
}
