package com.zenbezo.minishare.moments.release;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The post screen's picture tiles: at most nine shown, the picked one marked in preview. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PostArticleImgAdapterTest {

    private PostArticleImgAdapter.MyViewHolder bind(PostArticleImgAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(adapter.context);
        PostArticleImgAdapter.MyViewHolder holder =
                (PostArticleImgAdapter.MyViewHolder) adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void postingShowsNinePicturesAndHidesTheTenth() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            urls.add("/sdcard/DCIM/p" + i + ".jpg");
        }
        PostArticleImgAdapter adapter = new PostArticleImgAdapter(context, urls, 1, 0);
        assertEquals(10, adapter.getItemCount());
        assertEquals(View.VISIBLE, bind(adapter, 8).thumbnail.getVisibility());
        assertEquals(View.INVISIBLE, bind(adapter, 9).thumbnail.getVisibility());
    }

    @Test
    public void previewMarksOnlyTheSelectedPicture() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> urls = new ArrayList<>();
        urls.add("/sdcard/DCIM/a.jpg");
        urls.add("/sdcard/DCIM/b.jpg");
        PostArticleImgAdapter adapter = new PostArticleImgAdapter(context, urls, 0, 1);
        assertEquals(View.INVISIBLE, bind(adapter, 0).selectedRect.getVisibility());
        assertEquals(View.VISIBLE, bind(adapter, 1).selectedRect.getVisibility());
    }
}
