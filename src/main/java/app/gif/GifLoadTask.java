/*
 * Loads a GIF file off the main thread and shows it in an image view. onPreExecute shows the
 * loading view, doInBackground decodes the first file argument, and onPostExecute hides the
 * loading view and sets the drawable. Both views are held weakly, so a view that has already been
 * collected is skipped.
 */
package app.gif;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifLoadTask extends AsyncTask<File, String, GifDrawable> {
    public WeakReference<GifImageView> imageViewRef;
    public WeakReference<View> loadingViewRef;

    public GifLoadTask(GifImageView imageView, View loadingView) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.loadingViewRef = new WeakReference<>(loadingView);
    }

    @Override
    public GifDrawable doInBackground(File... params) {
        // Only the first file is used; a null or missing file, or an IOException while decoding,
        // yields null.
        File gifFile = params[0];
        if (gifFile != null) {
            if (gifFile.exists()) {
                try {
                    return new GifDrawable(gifFile);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(GifDrawable result) {
        ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            // On a null result the loading view stays visible and the image is left unchanged.
            GifDrawable gifDrawable = result;
            //Make sure the GIF has been loaded successfully.
            if (gifDrawable != null) {
                View loadingView = loadingViewRef.get();
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                imageView.setImageDrawable(gifDrawable);
            }
        }
    }

    @Override
    public void onPreExecute() {
        View loadingView = loadingViewRef.get();
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }
}
