/*
 * Shows one FAQ category as an expandable list of questions and answers. onCreate reads the
 * faq_type extra (1 to 4), sets the title, and loads the matching question and answer string
 * arrays into FaqDetailAdapter, which keeps one expanded flag per row. Tapping a row collapses
 * every other row, toggles the tapped one, refreshes the list and reports an analytics event
 * labeled with the category and row index.
 */
package com.zenbezo.minishare.ui.activity.preference.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.umeng.UmengEventManager;
import com.zenbezo.minishare.ui.base.activity.BaseActivity;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.ui.view.titleview.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaqDetailActivity extends BaseActivity {

    public FaqDetailAdapter faqAdapter;
    /**
     * This is the category label sent with each row-tap event. Types 1 to 3 set it in onCreate,
     * and type 4 leaves it as initialized.
     */
    public String faqCategory = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without extras, onCreate stops here. No title listener, adapter or list is set up, and
        // faqAdapter stays null.
        if (intent.getExtras() == null) return;

        // getInt returns 0 when the key is missing, and 0 fails the range check below, so a bundle
        // without faq_type throws.
        final int type = intent.getExtras().getInt("faq_type");
        if (type > 4 || type < 1) {
            throw new RuntimeException("faq type error : " + type);
        }

        TitleView titleView = (TitleView) this.findViewById(R.id.preference_faq_detail_title_view);
        titleView.setOnTitleViewListener(this);

        faqAdapter = new FaqDetailAdapter();
        // These are empty defaults, and every valid type replaces them in the switch below.
        String[] q = new String[0];
        String[] a = new String[0];
        switch (type) {
            case 1:
                titleView.setLeftTitle(R.string.preference_faq_connect);
                q = getResources().getStringArray(R.array.faq_connect_tite_list);
                a = getResources().getStringArray(R.array.faq_connect_desc_list);
                faqCategory = "connect";
                break;
            case 2:
                titleView.setLeftTitle(R.string.preference_faq_transfer);
                q = getResources().getStringArray(R.array.faq_transfer_tite_list);
                a = getResources().getStringArray(R.array.faq_transfer_desc_list);
                faqCategory = "transfer";
                break;
            case 3:
                titleView.setLeftTitle(R.string.preference_faq_storage);
                q = getResources().getStringArray(R.array.faq_storage_tite_list);
                a = getResources().getStringArray(R.array.faq_storage_desc_list);
                faqCategory = "storage";
                break;
            case 4:
                titleView.setLeftTitle(R.string.preference_faq_circle);
                q = getResources().getStringArray(R.array.faq_friend_circle_title_list);
                a = getResources().getStringArray(R.array.faq_friend_circle_desc_list);
                break;
        }

        ListView lv = (ListView) this.findViewById(R.id.preference_faq_detail_list);
        // setData runs before the adapter is attached, so getView finds an expanded flag for every
        // row.
        faqAdapter.setData(q, a);
        lv.setAdapter(faqAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The old state is read first because resetExplosions clears it. If row 2 is open
                // and tapped, explosion is true, all rows reset, and row 2 is set to false, so
                // every row closes. Tapping row 3 instead opens 3 and closes 2.
                boolean explosion = faqAdapter.getExplosion(position);
                faqAdapter.resetExplosions();
                faqAdapter.setExplosion(position, !explosion);
                // This redraws the visible rows so getView applies the new flags.
                faqAdapter.notifyDataSetChanged();

                HashMap<String, String> labels = new HashMap<String, String>();
                labels.put("category", faqCategory);
                // The index is the 0-based list position, sent as a string.
                labels.put("index", String.valueOf(position));

                Context applicationContext = getApplicationContext();
                UmengEventManager.getInstance().getEventSpotProxy().trackEventWithLabels(applicationContext, "FAQ_CATEGORY_PROBLEM", labels);
            }
        });
    }

    @Override
    public void onLeft() {
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq_detail;
    }

    /**
     * Supplies the list rows from parallel question and answer arrays plus one expanded flag per
     * row, all indexed by list position.
     */
    public class FaqDetailAdapter extends BaseAdapter {

        private String[] mQ = new String[0];
        private String[] mA = new String[0];
        /**
         * Holds one flag per question, where true shows the answer. setData appends to this list
         * instead of clearing it, so it matches the row count after a single call, as onCreate
         * makes.
         */
        private List<Boolean> explosions = new ArrayList<>();

        private FaqDetailAdapter() {
        }

        @Override
        public int getCount() {
            return mQ.length;
        }

        /**
         * an Object[0] = q ; Object[1] = a ;
         */
        @Override
        public Object getItem(int position) {
            // Each call returns a new two-element array with the question first. A position
            // outside the arrays throws.
            return new String[]{mQ[position], mA[position]};
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only fresh rows are inflated and have their child views looked up. Recycled rows
            // reuse the ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(FaqDetailActivity.this).inflate(R.layout.listitem_faq_detail, parent, false);
                ViewHolder tag = new ViewHolder();
                tag.answerView = (DmTextView) convertView.findViewById(R.id.preference_faq_detail_list_item_a);
                tag.questionView = (DmTextView) convertView.findViewById(R.id.preference_faq_detail_list_item_q);
                tag.arrowView = (ImageView) convertView.findViewById(R.id.preference_faq_detail_list_item_arrow);
                tag.answerWrapper = convertView.findViewById(R.id.preference_faq_detail_list_item_a_wrapper);
                convertView.setTag(tag);
            }

            ViewHolder tag = (ViewHolder) convertView.getTag();
            tag.answerView.setText(mA[position]);
            tag.questionView.setText(mQ[position]);

            // Expanded rows show the answer and turn the arrow to -90 degrees. Collapsed rows hide
            // the answer with GONE, so it takes no space, and turn the arrow to 90.
            if (explosions.get(position)) {
                tag.answerWrapper.setVisibility(View.VISIBLE);
                tag.arrowView.setRotation(-90);
            } else {
                tag.answerWrapper.setVisibility(View.GONE);
                tag.arrowView.setRotation(90);
            }
            return convertView;
        }

        public void setData(String[] _q, String[] _a) {
            mQ = _q;
            mA = _a;
            // Both arrays are assigned before the length check, so a mismatch throws with the
            // fields already replaced and no flags added.
            if (mQ.length != mA.length)
                throw new RuntimeException("faq detail error : q.size != a.size");

            for (int i = 0; i < _q.length; i++) {
                explosions.add(false);
            }
        }

        /**
         * Clears only the indexes below the question count.
         */
        public void resetExplosions() {
            for (int i = 0; i < mQ.length; i++) {
                setExplosion(i, false);
            }
        }

        public void setExplosion(int position, boolean explosion) {
            explosions.set(position, explosion);
        }

        public boolean getExplosion(int position) {
            return explosions.get(position);
        }
    }

    /**
     * Caches the child views of one list row, kept as that row view's tag.
     */
    public class ViewHolder {
        public DmTextView answerView;
        public DmTextView questionView;
        public ImageView arrowView;
        public View answerWrapper;
    }
}
