package com.zenbezo.minishare.ui.activity.preference;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.update.UpdateManager;
import com.zenbezo.minishare.ui.activity.preference.aboutus.AboutUsActivity;
import com.zenbezo.minishare.ui.activity.preference.faq.FaqActivity;
import com.zenbezo.minishare.ui.activity.preference.profile.ProfileSettingActivity;
import com.zenbezo.minishare.ui.activity.preference.setlanguage.SetLanguageActivity;
import com.zenbezo.minishare.ui.activity.preference.settings.SettingActivity;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.dialog.normal.DmProgressDialog;

import org.json.JSONObject;

import app.permission.ApkInstaller;
import app.preference.DashboardVersionCallback;
import app.preference.presenter.DashboardPresenter;
import app.preference.presenter.DashboardPresenterImpl;
import app.preference.presenter.DashboardView;
import user.account.UserSession;

/**
 * The settings dashboard of the home screen: the user's avatar and name (opening the profile), the
 * rows that open settings, language, FAQ and about us, and the version row that checks for an
 * update (a badge marks a newer version that the last check found).
 */
public class DashboardFragment extends BaseFragment implements DashboardView {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public DashboardPresenter presenter;
    public ImageView avatarView;
    public TextView titleView;
    public TextView versionView;
    public View updateBadge;
    public DmProgressDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dashboard;
    }

    @Override
    public void setPresenter(DashboardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initView() {
        View root = getView();
        avatarView = root.findViewById(R.id.dashboard_avatar);
        titleView = root.findViewById(R.id.dashboard_name);
        versionView = root.findViewById(R.id.dashboard_version);
        updateBadge = root.findViewById(R.id.dashboard_update_badge);
        root.findViewById(R.id.dashboard_check_update).setOnClickListener(this);
        for (int id : new int[]{R.id.dashboard_avatar, R.id.dashboard_settings, R.id.dashboard_language,
                R.id.dashboard_faq, R.id.dashboard_about}) {
            root.findViewById(id).setOnClickListener(this);
        }
        new DashboardPresenterImpl(this);
        presenter.start();
    }

    @Override
    public void initData() {
        titleView.setText(UserSession.getInstance().getProfile().displayName);
        versionView.setText(getString(R.string.dashboard_version, ApkInstaller.getPackageInfo().versionName));
        showUpdateBadgeIfNeeded();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dashboard_check_update) {
            UpdateManager.INSTANCE.checkUpdate(true, new DashboardVersionCallback(this));
        } else if (id == R.id.dashboard_avatar) {
            startActivity(new Intent(getActivity(), ProfileSettingActivity.class).putExtra("from_home_activity", 0));
        } else if (id == R.id.dashboard_settings) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (id == R.id.dashboard_language) {
            startActivity(new Intent(getActivity(), SetLanguageActivity.class));
        } else if (id == R.id.dashboard_faq) {
            startActivity(new Intent(getActivity(), FaqActivity.class));
        } else if (id == R.id.dashboard_about) {
            startActivity(new Intent(getActivity(), AboutUsActivity.class));
        }
    }

    /** Shows the badge while the last check found a version newer than the installed one. */
    public void showUpdateBadgeIfNeeded() {
        if (updateBadge == null) {
            return;
        }
        int newest = 0;
        String saved = UpdateManager.INSTANCE.prefs.getString("pref_key_new_version", null);
        if (saved != null) {
            try {
                newest = new JSONObject(saved).optInt("version_code");
            } catch (Exception e) {
                newest = 0;
            }
        }
        updateBadge.setVisibility(newest > ApkInstaller.getVersionCode() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.stop();
        }
        super.onDestroyView();
    }
}
