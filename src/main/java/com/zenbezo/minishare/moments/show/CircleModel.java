/*
 * Supplies circle status to the UI through a BaseViewModel that holds a list of Circle results for
 * CircleStatusRequest queries, backed by a CircleStatusRepository that the nested Factory passes
 * in.
 */
package com.zenbezo.minishare.moments.show;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.circle.model.Circle;
import app.moments.circle.CircleStatusRepository;
import app.moments.circle.CircleStatusRequest;

import com.zenbezo.minishare.ui.frame.BaseViewModel;

import java.util.ArrayList;

public class CircleModel extends BaseViewModel<ArrayList<Circle>, CircleStatusRequest> {
    public CircleModel(CircleStatusRepository repository) {
        super(repository);
    }


    /**
     * 持有圈子records的repository
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory{
        public CircleStatusRepository repository;
        public Factory(CircleStatusRepository circleRepository){
            super();
            this.repository = circleRepository;
        }
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // The requested class is ignored and a CircleModel is always built, so only ask this
            // factory for CircleModel.class; any other type fails with a ClassCastException where
            // the caller uses the result.
            return (T)new CircleModel(this.repository);
        }
    }
}
