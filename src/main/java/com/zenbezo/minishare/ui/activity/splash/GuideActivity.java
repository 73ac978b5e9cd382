/*
 * Shows three onboarding pages in a ViewPager, each built from the adapter's parallel title,
 * description and image arrays. Page changes move the enabled dot among three indicators and
 * switch the button text on the last page. The guide-shown preference is written as soon as data
 * initialises, so opening the guide once counts as seen. The start button writes it again, opens
 * HomeActivity and finishes.
 */
package com.zenbezo.minishare.ui.activity.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.setting.SettingManager;
import com.zenbezo.minishare.ui.activity.home.HomeActivity;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.base.adapter.pager.BasePagerAdapter;

/**
 * 向导引导页
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * The three arrays are indexed by the same position, while getCount uses only imageIds, so all
     * three must keep the same length.
     */
    public class GuidePagerAdapter extends BasePagerAdapter<Integer> {
        public int[] titleIds = new int[]{
                R.string.guide_title_1,
                R.string.guide_title_2,
                R.string.guide_title_3,
        };
        public int[] descriptionIds = new int[]{
                R.string.guide_desc_1,
                R.string.guide_desc_2,
                R.string.guide_desc_3,
        };
        public int[] imageIds = new int[]{
                R.mipmap.ic_launcher,
                R.mipmap.ic_launcher,
                R.mipmap.ic_launcher,
        };

        public GuidePagerAdapter(Context context) {super(context);
        }

        @Override
        public int getCount() {
            return imageIds.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page is inflated without a parent and then added to the container by hand. The
            // returned root doubles as the page key, which isViewFromObject compares by identity.
            View root = View.inflate(GuideActivity.this, R.layout.pageritem_guide, null);
            TextView title = root.findViewById(R.id.textview_title);
            TextView desc = root.findViewById(R.id.textview_desc);
            ImageView image = root.findViewById(R.id.imageview_guide);

            title.setText(titleIds[position]);
            desc.setText(descriptionIds[position]);
            image.setImageResource(imageIds[position]);

            container.addView(root);
            return root;
        }

        /**
         * Each page's key object is its root view, so a view and a key match only when they are
         * the same object.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {return view == object;}
    }

    public Button start_button;
    public ImageView indexDot1;
    public ImageView indexDot2;
    public ImageView indexDot3;

    @Override
    public int getFinishAnimationType() {
        return 22;
    }

    @Override
    public int getLayoutId() {return R.layout.activity_guide;}

    @Override
    public void initView() {
        ViewPager viewPager    = findViewById(R.id.viewpager);
        indexDot1 = findViewById(R.id.imageview_index1);
        indexDot2 = findViewById(R.id.imageview_index2);
        indexDot3 = findViewById(R.id.imageview_index3);
        start_button    = findViewById(R.id.button_start);

        start_button.setOnClickListener(this);

        GuidePagerAdapter adapter = new GuidePagerAdapter(this);
        viewPager.setAdapter(adapter);
        // The limit equals the page count, so every page stays alive once it has been created.
        viewPager.setOffscreenPageLimit(adapter.imageIds.length);
        viewPager.addOnPageChangeListener(this);
        // The pager's listener does not report the starting page, so page 0's dot is set here.
        updateIndicators(0);
    }

    @Override
    public void initData() {
        super.initData();
        // Written on every open, so leaving the guide without pressing the button still marks it
        // as shown.
        SettingManager.INSTANCE.preferences.edit().putBoolean("pref_key_show_guide_1.0", true).apply();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateIndicators(position);

        // Index 2 is the last of the three pages; any other page shows the skip text.
        if (position == 2) {
            start_button.setText(R.string.guide_start_minishare);
        } else {
            start_button.setText(R.string.guide_skip);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Only the start button is handled; other clicks are ignored.
        if (v.getId() == R.id.button_start) {
            SettingManager.INSTANCE.preferences.edit().putBoolean("pref_key_show_guide_1.0", true).apply();
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    /**
     * Clears all three dots and then enables one; an offset outside 0..2 leaves every dot off.
     */
    public final void updateIndicators(int offset) {
        indexDot1.setEnabled(false);
        indexDot2.setEnabled(false);
        indexDot3.setEnabled(false);

        if (offset == 0) {
            indexDot1.setEnabled(true);
        } else if (offset == 1) {
            indexDot2.setEnabled(true);
        } else if (offset == 2) {
            indexDot3.setEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These are assigned before super.onCreate so they are already set while the base class's
        // creation runs.
        mStatusBarDrawableRes = -1;
        mStatusBarColorRes = R.color.white;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
