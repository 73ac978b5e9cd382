/*
 * Provides a ViewModel over a TransferRecordLoader for the transfer record list, handing the
 * loader to BaseViewModel. Factory keeps the loader so a ViewModelProvider can build the model
 * with that constructor argument.
 */
package com.zenbezo.minishare.p2p.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel.ModelItem;
import app.transfer.db.TransferRecord;
import app.transfer.ui.TransferRecordLoader;

import com.zenbezo.minishare.ui.frame.BaseViewModel;

import java.util.List;

public class RtcTransferViewModel extends BaseViewModel<List<TransferRecord>, ModelItem> {

    public RtcTransferViewModel(TransferRecordLoader repository) {
        super(repository);
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        public TransferRecordLoader repository;

        public Factory(TransferRecordLoader repository) {
            this.repository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Builds an RtcTransferViewModel whatever class is requested, so this factory should
            // only be used for that class; the cast is unchecked.
            return (T) new RtcTransferViewModel(repository);
        }
    }

}
