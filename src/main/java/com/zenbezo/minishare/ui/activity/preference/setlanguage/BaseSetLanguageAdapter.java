/*
 * Backs the language list. Each row shows a language name and a select indicator, and the row
 * whose item equals mSelectType is drawn selected. Clicks on the indicator go to
 * SetLanguageActivity.selectLanguage through the LanguageListener passed in, which carries the
 * owning activity. The download icon adds its item to the shared selectedLanguages list and starts
 * a language pack fetch on the thread pool. Subclasses supply the items.
 */
package com.zenbezo.minishare.ui.activity.preference.setlanguage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.langpack.task.LangPackFetcher;
import app.localization.LocalizedResourceManager;
import app.localization.UpdateResultCallback;
import app.ui.base.BaseItem;
import app.ui.language.download.LanguageDownloadListener;
import app.util.common.AppUtil;
import device.identity.NetworkUtil;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.thread.ThreadPoolManager;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public abstract class BaseSetLanguageAdapter extends DmBaseAdapter<String> {

    private OnLanguageSelectListener mListener;
    /**
     * Starts empty, so no row matches until setLanguageType is called.
     */
    private String mSelectType = "";

    public BaseSetLanguageAdapter(Context context, OnLanguageSelectListener listener) {
        super(context);
        mListener = listener;
    }

    /**
     * It has no methods. The click handlers cast it to SetLanguageActivity.LanguageListener to
     * reach the activity, so another implementation would throw ClassCastException.
     */
    public interface OnLanguageSelectListener {
    }

    public class ViewHolder extends BaseItem<String> {
        public TextView nameText;
        public ImageView selectImage;
        public ImageView downloadImage;
        public GifImageView gifImage;
    }

    public boolean hasChecked(int pos) {
        // A row is checked when its item string exactly equals mSelectType, for example "Farsi"
        // against "Farsi".
        return getItem(pos).equals(mSelectType);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        return getLangView(pos, convertView, parent);
    }

    public View getLangView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and then reused, and the ViewHolder tag spares recycled views
        // from repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.listitem_setlanguage, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.textview_langname);
            viewHolder.selectImage = (ImageView) convertView.findViewById(R.id.imageview_select);
            viewHolder.downloadImage = (ImageView) convertView
                    .findViewById(R.id.imageview_download);
            viewHolder.gifImage = (GifImageView) convertView.findViewById(R.id.gifimageview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set again on every bind because a recycled row may now show a different
        // pos. The final pos captured here is the one a click acts on.
        viewHolder.selectImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clicking the row that is already selected does nothing.
                if (!BaseSetLanguageAdapter.this.hasChecked(pos) && BaseSetLanguageAdapter.this.mListener != null) {
                    BaseSetLanguageAdapter.OnLanguageSelectListener onLanguageSelectListener = mListener;
                    String item = BaseSetLanguageAdapter.this.getItem(pos);
                    SetLanguageActivity.selectLanguage(((SetLanguageActivity.LanguageListener) onLanguageSelectListener).activity, item);
                }
            }
        });

        viewHolder.downloadImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mListener != null) {
                    BaseSetLanguageAdapter.OnLanguageSelectListener onLanguageSelectListener = mListener;
                    String item = BaseSetLanguageAdapter.this.getItem(pos);
                    SetLanguageActivity activity = ((SetLanguageActivity.LanguageListener) onLanguageSelectListener).activity;
                    // With no network, an error dialog is shown instead of starting the download.
                    if (NetworkUtil.isNetworkAvailable()) {
                        // The item goes into the static selectedLanguages list and the list is
                        // refreshed before the fetch starts. The fetch runs on the thread pool
                        // with a LanguageDownloadListener for this activity and item.
                        SetLanguageActivity.selectedLanguages.add(item);
                        activity.adapter.notifyDataSetChanged();
                        Locale locale = AppUtil.parseLocale(item);
                        LocalizedResourceManager resourceManager = LocalizedResourceManager.getInstance();
                        LanguageDownloadListener downloadListener = new LanguageDownloadListener(activity, item);
                        UpdateResultCallback callback = new UpdateResultCallback(resourceManager, false, downloadListener);
                        ThreadPoolManager.INSTANCE.execute(new LangPackFetcher(locale, callback));
                    } else {
                        activity.showErrorDialog(R.string.setlanguage_network_error);
                    }
                }
            }
        });
        String item = getItem(pos);
        setLangViewData(pos, item, viewHolder);
        return convertView;
    }

    public void setLangViewData(int pos, String item, BaseSetLanguageAdapter.ViewHolder viewHolder) {
        viewHolder.nameText.setText(AppUtil.getLanguageNameResId(item));
        viewHolder.selectImage.setSelected(hasChecked(pos));
        // Rows are always bound with the download icon and gif hidden and only the select
        // indicator visible.
        viewHolder.downloadImage.setVisibility(View.GONE);
        viewHolder.gifImage.setVisibility(View.GONE);
        viewHolder.selectImage.setVisibility(View.VISIBLE);
        viewHolder.selectImage.setSelected(hasChecked(pos));
    }

    /**
     * Refreshes all rows, so the old selection is cleared and the new one marked.
     */
    public void setLanguageType(String language) {
        mSelectType = language;
        notifyDataSetChanged();
    }

    public int getLangTypePos(String language) {
        // The position comes from the base adapter's data lookup. The activity uses it to scroll
        // to the current language.
        return getDataPos(language);
    }

    public String getLanguageType() {
        return mSelectType;
    }
}
