/*
 * Binds a list whose rows are either songs (DmAudio) or artist groups (DmArtist), and turns row
 * selections into song-level results. The type of the first row decides how every method reads the
 * list, so the list must hold one kind at a time. Selecting an artist stands for all of its songs.
 * getSelectAudios, getSelectFiles and getSelectNum expand artists into songs, while
 * getSelectItemNum and hasSelectedAll count rows. getView builds or reuses a holder, wires the
 * tap-to-select area, fills either a song row or an artist row, and then refreshes the check
 * state.
 */
package com.zenbezo.minishare.ui.activity.localfile.audio;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.event.job.AppHelper;
import app.file2.FileUtils2;
import app.ui.checkable.CheckableItem;
import app.util.common.AppUtil;
import image.cache.ImageCaches;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.file.media.audio.DmArtist;
import com.zenbezo.minishare.manager.file.media.audio.DmAudio;
import com.zenbezo.minishare.ui.activity.localfile.comm.SpecialSwitchAdapter;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;
import java.util.ArrayList;

public abstract class AudioAdapter extends SpecialSwitchAdapter<Object> {

    /**
     * Selection mode passed in by the owning fragment; the value 2 caps a selection at nine files
     * in the row click handler.
     */
    private int mSelectMode;

    public AudioAdapter(Context context, int selectMode) {
        super(context);
        this.mSelectMode = selectMode;
    }

    @Override
    public boolean hasSelectedAll() {
        // Counts rows, not songs, so it is compared against getSelectItemNum; getSelectNum would
        // expand artists. Example: three artist rows with 2, 5 and 1 songs, all selected, give 3
        // selected rows, which equals getCount 3, whereas getSelectNum would give 8.
        int selectNum = getCount();
        return selectNum != 0 && getSelectItemNum() == selectNum;
    }

    /**
     * Subclasses return true when the adapter lists the songs of one artist, which switches the
     * song subtitle to the album only.
     */
    public abstract boolean isInSubAudioFragment();

    public ArrayList<DmAudio> getSelectAudios() {
        ArrayList<DmAudio> audios = new ArrayList<>();
        // Only the first row is inspected. An empty adapter gives an empty list, and the row type
        // found here is assumed for every selected item.
        Object object = getItem(0);
        if (object == null) {
            return audios; // return empty list
        }
        // artist fragment
        if (object instanceof DmArtist) {
            for (DmArtist artist : (ArrayList<DmArtist>) (ArrayList) getSelectItems()) {
                ArrayList<DmAudio> mediaList = artist.audios;
                // Each artist's songs are ordered with sort mode 2 before being appended, so the
                // result is grouped per artist in the order getSelectItems returns the artists.
                AppHelper.sortAudio(mediaList, 2);
                audios.addAll(mediaList);
            }
        }
        // audio fragment
        else {
            for (DmAudio audio : (ArrayList<DmAudio>) (ArrayList) getSelectItems()) {
                audios.add(audio);
            }
        }
        return audios;
    }

    public ArrayList<File> getSelectFiles() {
        ArrayList<File> files = new ArrayList<>();
        Object object = getItem(0);
        if (object == null) {
            return files; // return empty list
        }
        // artist fragment
        if (object instanceof DmArtist) {
            for (DmArtist artist : (ArrayList<DmArtist>) (ArrayList) getSelectItems()) {
                ArrayList<DmAudio> mediaList = artist.audios;
                AppHelper.sortAudio(mediaList, 2);
                // DmAudio is a File, so an artist's song list can be added directly to the file
                // list.
                files.addAll(mediaList);
            }
        }
        // audio fragment
        else {
            for (DmAudio audio : (ArrayList<DmAudio>) (ArrayList) getSelectItems()) {
                files.add(audio);
            }
        }
        return files;
    }

    /**
     * @see #getSelectItems()
     */
    public int getSelectItemNum() {
        // Raw count of selected rows from the base adapter, whether those rows are songs or
        // artists.
        return super.getSelectNum();
    }

    @Override
    public int getSelectNum() {
        // Counts songs. With artist rows it sums the song lists of the selected artists, with song
        // rows it is the base row count, and with no rows it is 0.
        int selectNum = 0;
        Object object = getItem(0);
        if (object != null) {
            if (object instanceof DmArtist) {
                for (DmArtist artist: (ArrayList<DmArtist>) (ArrayList) getSelectItems()) {
                    selectNum += artist.audios.size();
                }
            } else {
                selectNum = super.getSelectNum();
            }
        }
        return selectNum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AudioViewHolder selectHolder;
        // On first use the row layout is inflated and its views are cached in a holder stored as
        // the tag; recycled rows read the holder back.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.listitem_localfile_audio, null);

            selectHolder = new AudioViewHolder();
            selectHolder.icon = (ImageView)convertView.findViewById(R.id.imageview_icon);
            selectHolder.title = (DmTextView)convertView.findViewById(R.id.textview_title);
            selectHolder.desc = (TextView)convertView.findViewById(R.id.textview_desc);
            selectHolder.subDesc = (TextView)convertView.findViewById(R.id.textview_subdesc);
            selectHolder.selectLayout = (LinearLayout)convertView.findViewById(R.id.layout_select);
            selectHolder.checkIcon = (ImageView)convertView.findViewById(R.id.imageview_select);

            convertView.setTag(selectHolder);
        } else {
            selectHolder = (AudioViewHolder)convertView.getTag();
        }

        // set OnClickListener
        // selectHolder is ViewHolder;
        final AudioViewHolder finalSelectHolder = selectHolder;
        // The listener is reattached on every bind so that a recycled row toggles the item at its
        // current position.
        finalSelectHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object item = getItem(position);
                switchItem(item);

                // In mode 2 the toggle is undone when it pushes the selected songs past nine. With
                // nine songs selected, a tenth song is deselected again; with seven selected, an
                // artist of four songs (eleven in total) is too. A toast is shown, and neither the
                // row nor the listener is updated.
                if (mSelectMode == 2) {
                    ArrayList<File> files = getSelectFiles();
                    if (files.size() > 9) {
                        switchItem(item);
                        VersionUtil.showToast(R.string.group_chat_most_select_nine_files);
                        return;
                    }
                }

                finalSelectHolder.updateView(item);

                // Lets the owning fragment refresh its counts and bottom bar after a selection
                // change.
                if (mListener != null) {
                    mListener.onSpecialSelect();
                }
            }
        });

        DmAudio audio = null;
        DmArtist artist = null;
        Object object = getItem(position);

        if (object instanceof DmAudio) {
            audio = (DmAudio)object;
        } else if (object instanceof DmArtist) {
            artist = (DmArtist)object;
        }

        if (audio != null) {
            // fill data
            AppHelper.displayImage(selectHolder.icon, audio, ImageCaches.getAudioCache(), null);
            // Visibility is set on every bind because artist rows hide the icon and subtitle and
            // row views are reused.
            selectHolder.icon.setVisibility(View.VISIBLE);
            selectHolder.title.setText(audio.title);
            selectHolder.desc.setText(FileUtils2.formatFileSize(audio));
            // In the main list the subtitle is "artist - album" when both are present, the single
            // one that is present otherwise, or empty. Inside one artist's list only the album is
            // shown.
            if (!isInSubAudioFragment()) {
                String artistName = audio.artist;
                String albumName = audio.album;
                StringBuilder subDecBuilder = new StringBuilder();
                boolean hasArtist = !TextUtils.isEmpty(artistName);
                boolean hasAlbum = !TextUtils.isEmpty(albumName);
                if (hasArtist && hasAlbum) {
                    subDecBuilder.append(artistName)
                    .append(" - ")
                    .append(albumName);
                } else {
                    subDecBuilder.append(hasArtist ? artistName : "")
                    .append(hasAlbum ? albumName : "");
                }
                selectHolder.subDesc.setText(subDecBuilder.toString());
            } else {
                selectHolder.subDesc.setText(audio.album);
            }
            selectHolder.subDesc.setVisibility(View.VISIBLE);
        } else if (artist != null) {
            // fill data
            selectHolder.icon.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(artist.name)) {
                selectHolder.title.setText(artist.name);
            } else {
                selectHolder.title.setDmText(R.string.localfile_audio_unknown_artist);
            }
            // The description is formatted with the sizes of the artist's audioIds list, which
            // AudioFragment fills with album ids, and of its song list.
            selectHolder.desc.setText(String.format(AppUtil.getStringOrEmpty(R.string.localfile_audio_artist_desc), artist.audioIds.size(), artist.audios.size()));
            selectHolder.subDesc.setVisibility(View.GONE);
        }
        // update select state
        selectHolder.updateView(object);

        return convertView;
    }

    /**
     * Holder whose check state comes from the adapter's hasSelected and whose select-mode flag
     * mirrors the adapter's mIsSelectMode.
     */
    public class AudioViewHolder extends CheckableItem<Object> {
        public ImageView icon;
        public DmTextView title;
        public TextView desc;
        public TextView subDesc;
        public LinearLayout selectLayout;

        @Override
        public boolean isItemChecked(Object object) {
            return hasSelected(object);
        }

        @Override
        public boolean isSelectMode() {
            return mIsSelectMode;
        }
    }
}
