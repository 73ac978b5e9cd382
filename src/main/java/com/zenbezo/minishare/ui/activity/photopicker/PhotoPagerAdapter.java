/*
 * Supplies the pages of a photo preview pager. Each page inflates item_preview, picks a viewer by
 * image type and, when enabled, shows a selection mark. For each path, instantiateItem builds a
 * URI and shows GIFs and unrecognised types in the PhotoView. JPG, JPEG, BMP and PNG are first
 * fetched as a file, so their size and MIME type can be read before they go to the
 * SubsamplingScaleImageView with a starting scale. The path lists are shared with the caller, and
 * clicks leave through two listener fields that are read only when a click happens.
 */
package com.zenbezo.minishare.ui.activity.photopicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import app.file2.FileUtils2;

import c.b.a.c_2;
import c.b.a.i_2;
import c.b.a.r.f_2;
import c.b.a.r.j.g_2;
import c.b.a.r.k.b_2;
import c.b.a.t.d_2;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.brivanix.zapyago.R;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 图片预览页面的 Adapter
 */


public class PhotoPagerAdapter extends PagerAdapter {
    public Context context;
    public boolean showSelectIndicator;
    public OnPhotoClickListener photoClickListener;
    public OnSelectListener selectListener;
    public LayoutInflater inflater;
    /**
     * Indexed by pager position, so its size is the page count; the constructor replaces this list
     * with the caller's own.
     */
    public List<String> paths=new ArrayList<>();
    public List<String> selectedPaths=new ArrayList<>();

    /**
     * Keeps references to both lists rather than copies, so the caller's later edits show up once
     * the pager is told the data changed.
     */
    public PhotoPagerAdapter(Context context, List<String> paths, List<String> selectedPaths, boolean showSelectIndicator) {
        this.context = context;
        this.paths = paths;
        this.selectedPaths = selectedPaths;
        this.showSelectIndicator = showSelectIndicator;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the page key, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as gone on a data change, so the pager rebuilds all pages and each one
        // re-reads paths and selectedPaths instead of keeping a stale selection mark.
        return POSITION_NONE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.item_preview, container, false);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pbNormal);
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_pager);
        final SubsamplingScaleImageView sub = (SubsamplingScaleImageView) view.findViewById(R.id.iv_sub);


        // Defaults to the zoomable subsampling viewer with the spinner showing; each loading
        // branch below swaps the viewers and hides the spinner when it finishes.
        photoView.setVisibility(View.GONE);
        sub.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        final ImageView select = (ImageView) view.findViewById(R.id.previe_select);

        // Lets the user zoom up to ten times.
        sub.setMaxScale(10);

        if (showSelectIndicator) {
            select.setVisibility(View.VISIBLE);
            // The mark is set only when some entry of selectedPaths equals this page's path;
            // otherwise the image from the layout stays, and a duplicate entry just sets the same
            // drawable again.
            for (String s:selectedPaths)
                if (paths.get(position).equals(s))
                {
                    select.setImageDrawable(context.getResources().getDrawable(R.drawable.sel));
                }
            
        }

        final String imgUrl = paths.get(position);
        Uri uri;
        // Only strings starting with http or android.resource are parsed as URIs; anything else is
        // treated as a local file path.
        if (imgUrl.startsWith("http") || imgUrl.startsWith("android.resource")) {
            uri = Uri.parse(imgUrl);
        } else {
            uri = Uri.fromFile(new File(imgUrl));
        }
        final f_2 options = new f_2().h(R.mipmap.default_error);
        // A GIF is recognised either by .gif?e= in the string or, for a non-empty path, by
        // FileUtils2 checking the file's content.
        if (imgUrl.contains(".gif?e=") || imgUrl.contains(".GIF?e=")
                || (!TextUtils.isEmpty(imgUrl) && FileUtils2.isGifFile(new File(imgUrl)))) {
            // 加载gif图片
            photoView.setVisibility(View.VISIBLE);
            sub.setVisibility(View.GONE);
            c_2.e(context).n(uri).Q(0.1f).C_2(options).J(photoView);
            progressBar.setVisibility(View.GONE);
        } else {
            // The extension test is case-insensitive; a path matching none of these falls to the
            // last branch and is shown in the PhotoView.
            if (imgUrl.toLowerCase(Locale.getDefault()).endsWith(".jpg")
                    || imgUrl.toLowerCase(Locale.getDefault()).endsWith(".jpeg")
                    || imgUrl.toLowerCase(Locale.getDefault()).endsWith(".bmp")
                    || imgUrl.toLowerCase(Locale.getDefault()).endsWith(".png")
                    || imgUrl.toLowerCase(Locale.getDefault()).contains(".jpg?e=")
                    || imgUrl.toLowerCase(Locale.getDefault()).contains(".jpeg?e=")
                    || imgUrl.toLowerCase(Locale.getDefault()).contains(".bmp?e=")
                    || imgUrl.toLowerCase(Locale.getDefault()).contains(".png?e=")) {
                photoView.setVisibility(View.GONE);
                sub.setVisibility(View.VISIBLE);
                g_2 resourceTarget = new g_2() {
                    @Override
                    public void b(Object model, b_2 transition) {
                        // The result is expected as a File, so the loader below must deliver the
                        // image as a file.
                        File file = (File) model;
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // Reads only the header, filling outMimeType, outWidth and outHeight
                        // without decoding pixels.
                        opt.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
                        String mimeType = opt.outMimeType;
                        // Catches a GIF hidden behind a still-image extension and shows it in the
                        // PhotoView instead, returning before any scale is computed.
                        if (mimeType != null && mimeType.equals("image/gif")) {
                            // 加载gif图片
                            opt.inJustDecodeBounds = false;
                            photoView.setVisibility(View.VISIBLE);
                            sub.setVisibility(View.GONE);
                            c_2.e(context).o(file).C_2(options).J(photoView);
                            progressBar.setVisibility(View.GONE);
                            return;
                        } else if (mimeType == null) { // 无效图片
                            opt.inJustDecodeBounds = false;
                            progressBar.setVisibility(View.GONE);
                        }
                        opt.inJustDecodeBounds = false;
                        int imgWidth = opt.outWidth;
                        int imgHeight = opt.outHeight;

                        String strLocalPath = file.getAbsolutePath();
                        // Requires the context to be an Activity, or this cast throws inside the
                        // load callback.
                        Display localDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
                        int win_width = localDisplay.getWidth();
                        int win_height = localDisplay.getHeight();
                        // With a 1080x1920 window: 2160x4000 gives 1080/2160 = 0.5, 500x800 gives
                        // 1080/1920 = 0.5625, 1000x3000 gives 1.08 and 2000x1000 gives 0.54. An
                        // image the exact size of the window matches no branch and stays at 1.0.
                        // On a decode error BitmapFactory sets the size to -1, which falls into
                        // the second branch.
                        float scale = 1.0f;
                        if ((imgWidth > win_width) && (imgHeight > win_height)) {
                            float scaleWidth = (win_width * 1.0f) / imgWidth;
                            scale = scaleWidth;
                        } else if ((imgWidth < win_width) && (imgHeight < win_height)) {
                            float scaleWidth = (win_width * 1.0f) / win_height;
                            scale = scaleWidth;
                        } else if ((imgWidth <= win_width) && (imgHeight > win_height)) {
                            float scaleWidth = (win_width * 1.0f) / imgWidth;
                            scale = scaleWidth;
                        } else if ((imgWidth > win_width) && (imgHeight <= win_height)) {
                            float scaleWidth = (win_width * 1.0f) / imgWidth;
                            scale = scaleWidth;
                        }

                        // Starts at the computed scale, centred on the image's top-left corner,
                        // with no rotation.
                        sub.setImage(ImageSource.uri(Uri.fromFile(file)), new ImageViewState(scale, new PointF(0f, 0f), 0));
                        progressBar.setVisibility(View.GONE);
                    }

                };
                // The same options as the other branches, including the error image, apply to this
                // file download.
                i_2<Drawable> requestBuilder = c_2.e(context).n(uri).C_2(options);
                i_2 downloadBuilder = requestBuilder.F();
                downloadBuilder.I(resourceTarget, null, downloadBuilder, d_2.a);
            } else {
                photoView.setVisibility(View.VISIBLE);
                sub.setVisibility(View.GONE);
                c_2.e(context).n(uri).Q(0.1f).C_2(options).J(photoView);
                progressBar.setVisibility(View.GONE);
            }
        }


        // Taps on the subsampling viewer are passed to photoClickListener together with the
        // selection view, so the listener can change the mark.
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onPhotoClick(v, select);
                }
            }
        });

        // taps on the photo view are ignored
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {});

        // Uses the position captured when the page was built; since every page is rebuilt on a
        // data change, that position stays in step with paths.
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSelect(position, select);
                }
            }
        });
        container.addView(view);
        return view;
    }


    public interface OnPhotoClickListener {
        void onPhotoClick(View view, View ivSelect);
    }

    public interface OnSelectListener {
        void onSelect(int position, ImageView ivSelect);
    }


}
