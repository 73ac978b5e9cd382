/*
 * Fills the language list with a fixed set of ten language keys in display order. These strings
 * are the values that are compared, saved as the language type and parsed into a Locale.
 */
package com.zenbezo.minishare.ui.activity.preference.setlanguage;

import android.content.Context;

public class SetLanguageAdapter extends BaseSetLanguageAdapter {
    public SetLanguageAdapter(Context context,
            OnLanguageSelectListener onLanguageSelectListener) {
        super(context, onLanguageSelectListener);
        mList.add("English");
        mList.add("Farsi");
        mList.add("Spanish");
        mList.add("Chinese_CN");
        mList.add("Chinese");
        mList.add("Arabic");
        mList.add("Hindi");
        mList.add("Russian");
        mList.add("Thailand");
        mList.add("Indonesia");
    }
}
