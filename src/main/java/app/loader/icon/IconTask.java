package app.loader.icon;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Reads a music file's title and artist off the main thread and shows them: the title in the
 * title view (when there is one), the artist in the description view.
 */
public class IconTask extends AsyncTask<Void, Void, String[]> {
    public final String path;
    public final TextView titleView;
    public final TextView descView;

    public IconTask(String path, TextView titleView, TextView descView) {
        this.path = path;
        this.titleView = titleView;
        this.descView = descView;
        if (descView != null) {
            descView.setTag(new IconTag(this));
        }
    }

    @Override
    protected String[] doInBackground(Void... voids) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return new String[]{retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)};
        } catch (Exception e) {
            return new String[]{null, null};
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (isCancelled()) {
            return;
        }
        if (titleView != null) {
            titleView.setText(!TextUtils.isEmpty(result[0]) ? result[0] : new java.io.File(path).getName());
        }
        if (descView != null) {
            descView.setText(result[1] == null ? "" : result[1]);
            descView.setTag(null);
        }
    }
}
