/*
 * Shows one image, fetched from a URL given in the fragment arguments, in a zoomable PhotoView
 * with a progress bar and a back control. initView binds the views. initData reads preview_type
 * and preview_value and, for the image_url type only, starts AppHelper.displayImage with the
 * preview URL cache. Its listener hides the progress bar and shows the bitmap.
 */
package com.zenbezo.minishare.ui.activity.comm.preview;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import app.event.job.AppHelper;
import image.cache.ImageCaches;
import image.loader.LoadListener;

import com.brivanix.zapyago.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;

import java.net.MalformedURLException;
import java.net.URL;

public class SinglePreviewFragment extends BaseFragment {

    public PhotoView photoView;
    public ProgressBar progressBar;

    @Override
    public void initData() {
        super.initData();
        // getArguments() must be non-null and carry both keys; a type other than image_url loads
        // nothing.
        final String type = getArguments().getString("preview_type");
        String path = getArguments().getString("preview_value");
        if ("image_url".equals(type)) {
            try {
                // A malformed value only logs the exception, and no image is loaded.
                URL url = new URL(path);
                AppHelper.displayImage(photoView, url, ImageCaches.getPreviewUrlCache(), new LoadListener() {
                    public void onLoadStarted() {
                    }

                    public void onBitmapLoaded(Bitmap cacheBitmap) {
                        // Views are updated only while the fragment is still added, so a load that
                        // finishes after removal is ignored.
                        final boolean added = isAdded();
                        if (added) {
                            photoView.setVisibility(View.VISIBLE);
                            photoView.setImageBitmap(cacheBitmap);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    public int getLayoutId() {
        return R.layout.fragment_single_preview;
    }

    @Override
    public void initView() {
        super.initView();
        // photoView and progressBar are bound here and used by the load listener, so this must run
        // before any bitmap arrives.
        this.photoView = (PhotoView) this.getView().findViewById(R.id.photoview);
        this.photoView.enable();
        this.progressBar = (ProgressBar) this.getView().findViewById(R.id.progressbar);
        this.getView().findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Back finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }
}
