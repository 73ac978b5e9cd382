/*
 * Lets the user pick an app language from a list and apply it with the title's right button.
 * initData reads the current setting into originalLanguage and marks it in the adapter. Row clicks
 * go through selectLanguage, which updates selectedLanguage and tints the save button. Saving
 * writes the choice to settings, drops cached localized resources, notifies registered event
 * listeners, sets the app locale and closes the screen.
 */
package com.zenbezo.minishare.ui.activity.preference.setlanguage;

import android.widget.ListView;

import app.event.report.EventQueue;
import app.event.report.EventReporter;
import app.localization.LocalizedResourceManager;
import app.localization.LocalizedResources;
import app.util.common.AppUtil;
import c.f.b.c.event.EventDispatcher;
import c.f.b.c.event.listener.EventListener;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import java.util.ArrayList;
import java.util.Iterator;

public class SetLanguageActivity extends BaseActivity {

    public String selectedLanguage = "";
    public ListView listView;
    public SetLanguageAdapter adapter;
    public TitleView titleView;
    public String originalLanguage;

    /**
     * Static, so languages queued for download are shared across activity instances and kept after
     * this screen closes.
     */
    public static ArrayList<String> selectedLanguages = new ArrayList<>();

    // Lets the adapter reach the activity that owns the list
    public class LanguageListener implements BaseSetLanguageAdapter.OnLanguageSelectListener {
        public final SetLanguageActivity activity = SetLanguageActivity.this;
    }

    @Override
    public void initData() {
        super.initData();
        adapter = new SetLanguageAdapter(this, new LanguageListener());
        this.listView.setAdapter(adapter);
        String lang = SettingManager.INSTANCE.getLanguageType();
        originalLanguage = lang;
        adapter.setLanguageType(lang);
        // Scrolls the list so the current language row is in view.
        int langTypePos = adapter.getLangTypePos(originalLanguage);
        listView.setSelection(langTypePos);
    }

    @Override
    public void initView() {
        super.initView();
        titleView = (TitleView) findViewById(R.id.titleview);
        titleView.setOnTitleViewListener(this);
        // The save button starts dimmed, since nothing differs from the current language yet.
        setSaveButtonEnable(false);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setlanguage;
    }

    @Override
    public void onRight() {
        // Saving is skipped only when the last selection equals the starting language. The
        // button's color does not block the click.
        if (originalLanguage.equals(selectedLanguage)) {
            return;
        }
        EventQueue.recordEvent(getApplicationContext(), "ZG-100-0025");
        // The adapter's selected type, not selectedLanguage, is what gets stored and applied.
        String languageType = adapter.getLanguageType();
        SettingManager.INSTANCE.preferences.edit().putString("pref_key_language_type", languageType).apply();
        LocalizedResourceManager resourceManager = LocalizedResourceManager.getInstance();
        LocalizedResources resources = resourceManager.resources;
        // Closing and clearing the cached resources forces them to be loaded again for the new
        // language.
        if (resources != null) {
            resources.closeStream();
            resources.languageDir = null;
        }
        resourceManager.resources = null;
        Iterator<EventListener> iterator = EventDispatcher.getInstance().listeners
                .iterator();
        // Every registered listener gets onStart so it can react to the change.
        while (iterator.hasNext()) {
            iterator.next().onStart();
        }

        EventQueue.addEvent(this, "MS-100-0026", languageType, 0L);
        AppUtil.setAppLocale(this, AppUtil.parseLocale(languageType));
        EventReporter.recordEvent(getApplicationContext(), "MULTI_LANGUAGE_SELECTED");
        onBackPressed();
    }

    public static void selectLanguage(SetLanguageActivity activity, String language) {
        activity.selectedLanguage = language;
        activity.adapter.setLanguageType(language);
        activity.adapter.notifyDataSetChanged();
        // The save button looks active only while the choice differs from originalLanguage.
        activity.setSaveButtonEnable(!activity.selectedLanguage.equals(activity.originalLanguage));
    }

    public final void showErrorDialog(int resId) {
        MessageDialog.MessageBuilder messageDialog = new MessageDialog.MessageBuilder(this);
        messageDialog.setTitle(R.string.comm_tip);
        messageDialog.message = messageDialog.getActivity().getString(resId);
        messageDialog.setMiddleButton(R.string.comm_sure, null);
        messageDialog.cancelable = true;
        messageDialog.create().show();
    }

    private void setSaveButtonEnable(boolean b) {
        // Only the text color changes: white when a change is pending, faded white otherwise.
        titleView.setRightButtonTextColorId(b ? R.color.white : R.color.white_alpha_66);
    }
}
