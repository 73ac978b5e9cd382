/*
 * Pager adapter that builds one page per file for the full-screen preview and picks an animated
 * GIF view or a zoomable photo view by file type. Pages are inflated fresh in instantiateItem and
 * removed in destroyItem. The shared clickListener goes on whichever view receives taps.
 */
package app.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.event.job.AppHelper;
import app.file2.FileUtils2;
import app.gif.GifLoadTask;
import image.cache.ImageCaches;
import image.loader.LoadListener;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.brivanix.zapyago.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenbezo.minishare.ui.base.adapter.pager.BasePagerAdapter;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class PreviewPagerAdapter extends BasePagerAdapter<File> {
    /**
     * Read when each page is built, so it must be set before pages are created; pages already
     * built keep the listener they got.
     */
    public View.OnClickListener clickListener;

    public PreviewPagerAdapter(Context context) {
        super(context);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View inflate = (View)object;
        PhotoView photoView = inflate.findViewById(R.id.photoview);
        // Clears the bitmap that onBitmapLoaded stored, so the detached page no longer references
        // it.
        photoView.setTag(null);
        container.removeView(inflate);
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View inflate = View.inflate(context, R.layout.pageritem_preview, null);
        PhotoView photoView = inflate.findViewById(R.id.photoview);
        SubsamplingScaleImageView subImageView = inflate.findViewById(R.id.subImage);
        GifImageView gifImageView = inflate.findViewById(R.id.gifimageview);
        final View progressBar = inflate.findViewById(R.id.progressbar);
        // GIFs load on the shared thread pool, so several pages can decode at once instead of
        // queuing on AsyncTask's serial executor; the task receives the progress bar to manage,
        // and a failure to start it is only printed.
        if (FileUtils2.isGifFile(getItem(position))) {
            // On GIF pages taps go to the whole page view; still images attach the listener to the
            // photo and subsampling views instead.
            inflate.setOnClickListener(clickListener);
            gifImageView.setVisibility(View.VISIBLE);
            try {
                new GifLoadTask(gifImageView, progressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getItem(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            photoView.setOnClickListener(clickListener);
            photoView.enable();
            subImageView.setOnClickListener(clickListener);
            AppHelper.displayImage(photoView, getItem(position), ImageCaches.getPreviewCache(), new LoadListener() {
                @Override
                public void onLoadStarted() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBitmapLoaded(Bitmap bit) {
                    // The photo view becomes visible only once a bitmap arrives, and the progress
                    // bar shown when loading started is hidden here.
                    photoView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    photoView.setTag(bit);
                }
            });
        }
        // The page is added and returned, so destroyItem later receives this same view to remove.
        container.addView(inflate);
        return inflate;
    }
}
