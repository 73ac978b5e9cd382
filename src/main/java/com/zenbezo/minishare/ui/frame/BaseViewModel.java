/*
 * Adapts a DataViewModel to the lifecycle ViewModel: loadDataList asks the repository to load for
 * an item, and getData hands out the repository's LiveData for observers.
 */
package com.zenbezo.minishare.ui.frame;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.viewmodel.DataViewModel;
import app.viewmodel.ModelItem;

public class BaseViewModel<T, I extends ModelItem> extends ViewModel {

    public DataViewModel<T, I> repository;

    public BaseViewModel(DataViewModel modelRepository) {
        this.repository = modelRepository;
    }

    public void loadDataList(I item) {
        repository.loadStatuses(item);
    }

    public LiveData<T> getData() {
        return repository.getLiveData();
    }
}
