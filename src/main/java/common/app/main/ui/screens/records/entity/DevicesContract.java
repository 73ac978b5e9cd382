package common.app.main.ui.screens.records.entity;

import android.content.SharedPreferences;

import app.mvp.PresentableView;

import com.zenbezo.minishare.ui.activity.trans.transbar.TransBarFragment;

/**
 * The recent devices tab of the transfer history: its view and its presenter.
 */
public class DevicesContract {

    public interface DevicesPresenter extends app.mvp.Presenter {
        void refresh();

        /**
         * Mode 1 is normal, and modes 2 and 3 are selection states.
         */
        void setMode(int mode);

        /**
         * Returns true only if the mode changed back to normal.
         */
        boolean resetMode();
    }

    public interface DevicesView extends PresentableView<DevicesPresenter>, TransBarFragment.TransBarListener,
            SharedPreferences.OnSharedPreferenceChangeListener {
    }
}
