/*
 * Sends a panel image click to the adapter's listener with the image's fixed position.
 */
package app.moments.circle;

import android.view.View;

import com.zenbezo.minishare.moments.show.PanelImageAdapter;

public class PanelImagePreviewListener implements View.OnClickListener {
    public final PanelImageAdapter adapter;
    public final int position;

    public PanelImagePreviewListener(PanelImageAdapter panelImageAdapter, int position) {
        this.adapter = panelImageAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The listener is read at click time, so it must be set on the adapter before any click.
        adapter.listener.onClick(position);
    }
}
