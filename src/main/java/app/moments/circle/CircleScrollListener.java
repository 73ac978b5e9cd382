/*
 * Closes the inline comment editor whenever the feed's scroll state changes. It hides the editor
 * and, on the home feed, shows the release button and hides the black layer. It then discards the
 * chosen comment pictures, refreshes their adapter and hides the keyboard.
 */
package app.moments.circle;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbezo.minishare.moments.show.CircleFragment;
import app.screen.ScreenMetrics;

public class CircleScrollListener extends RecyclerView.OnScrollListener {
    public final CircleFragment fragment;

    public CircleScrollListener(CircleFragment circleFragment1) {
        fragment = circleFragment1;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        fragment.editBodyLayout.setVisibility(View.GONE);
        if (fragment.isHome) {
            fragment.releaseButton.setVisibility(View.VISIBLE);
            fragment.blackLayer.setVisibility(View.GONE);
        }

        // The adapter gets the emptied list, so the picture strip empties too.
        fragment.selectedPictures.clear();
        fragment.commentImageAdapter.update(fragment.selectedPictures);
        ScreenMetrics.hideKeyboard(fragment.commentEditText);
    }
}
