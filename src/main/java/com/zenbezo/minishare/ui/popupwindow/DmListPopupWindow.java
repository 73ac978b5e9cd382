/*
 * Shows a drop-down list popup whose background and list spacing depend on a style code. Styles 1
 * and 2 each pick a background drawable, mirrored in right-to-left locales, and other values set
 * none. A click on a row reports its position to the PositionListener, if one is set, and then
 * closes the popup. setAdapter passes the same style to the ListPopupWindowAdapter so rows match
 * the frame, and showAsDropDown resizes the frame and list margins once the popup is shown.
 */
package com.zenbezo.minishare.ui.popupwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.util.common.AppUtil;
import app.callback.PositionListener;
import app.screen.ScreenMetrics;

import com.brivanix.zapyago.R;

public class DmListPopupWindow extends PopupWindow {
    
    /**
     * Optional; a click still dismisses the popup when no listener is set.
     */
    private PositionListener mListener;
    
    private ListView mListView;
    
    private LinearLayout mRootLayout;
    
    /**
     * Style code from the constructor; only 1 and 2 change the background, the row layout or the
     * sizing.
     */
    private int mStyle;
    
    public DmListPopupWindow(Context context, int style) {
        super(View.inflate(context, R.layout.popupwindow_dmlist, null), 
                WindowManager.LayoutParams.WRAP_CONTENT, 
                WindowManager.LayoutParams.WRAP_CONTENT);
        
        // A non-null background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        
        View root = getContentView();
        mRootLayout = root.findViewById(R.id.layout_root);
        mListView = root.findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onPositionSelected(position);
                }
                // Dismiss runs after the callback, so the listener is called while the popup is
                // still showing.
                dismiss();
            }
        });
        
        mStyle = style;
        // -1 means no background. It stays -1 for any style other than 1 or 2, and both branches
        // below then leave the layout's background untouched.
        int rootMask = -1;
        if (style == 1) { //主页
            rootMask = R.drawable.ic_popupwindow_list_home;
        } else if (mStyle == 2) { // 传输
            rootMask = R.drawable.ic_popupwindow_list_trans;
        }
        // In right-to-left locales the background bitmap is mirrored horizontally so its shape
        // faces the other way; this path decodes rootMask only when rootMask is
        // positive.
        if (rootMask > 0 && TextUtils.getLayoutDirectionFromLocale(AppUtil.getSystemLocale()) == View.LAYOUT_DIRECTION_RTL){
            Bitmap oldBmp = BitmapFactory.decodeResource(AppUtil.getAppResources(), rootMask);
            Matrix matrix = new Matrix();
            //设置水平翻转
            matrix.setScale(-1, 1);
            // Redraws the decoded bitmap through the -1,1 scale, producing a new bitmap of the
            // same size flipped left to right, with filtering turned on.
            Bitmap newBmp = Bitmap.createBitmap(oldBmp, 0, 0, oldBmp.getWidth(), oldBmp.getHeight(), matrix, true);
            mRootLayout.setBackground(new BitmapDrawable(AppUtil.getAppResources(), newBmp));
        } else {
            if (rootMask > 0) {
                mRootLayout.setBackgroundResource(rootMask);
            }
        }
    }
    
    /**
     * A null adapter is ignored; the style is passed on so rows inflated later follow that style's
     * layout rules.
     */
    public void setAdapter(ListPopupWindowAdapter adapter) {
        if (adapter != null) {
            mListView.setAdapter(adapter);
            adapter.setStyle(mStyle);
        }
    }
    
    public void setOnDmListPopupWindowListener(PositionListener listener) {
        this.mListener = listener;
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        // A null anchor shows nothing and also skips the resizing below.
        if (anchor == null) {
            return;
        }
        super.showAsDropDown(anchor, xOff, yOff);
        // Sizes change after the super call, so the popup is already showing when the new layout
        // params apply on the next layout pass.
        if (mStyle == 1) {
            ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) mRootLayout.getLayoutParams();
            layoutParams.height = ScreenMetrics.dpToPx(158);
            mRootLayout.setLayoutParams(layoutParams);

            // The cast requires the list to sit inside a LinearLayout, whose params carry the
            // margins set here.
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mListView.getLayoutParams();
            layoutParams2.bottomMargin = ScreenMetrics.dpToPx(8);
            // Right-to-left adds a 15 dp top margin and 7 dp on the left and at the start, on top
            // of the 8 dp bottom margin every style 1 popup gets.
            if (TextUtils.getLayoutDirectionFromLocale(AppUtil.getSystemLocale()) == View.LAYOUT_DIRECTION_RTL){
                layoutParams2.topMargin = ScreenMetrics.dpToPx(15);
                layoutParams2.leftMargin = ScreenMetrics.dpToPx(7);
                layoutParams2.setMarginStart(ScreenMetrics.dpToPx(7));
            }
            mListView.setLayoutParams(layoutParams2);
        } else if (mStyle == 2) {
            ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) mRootLayout.getLayoutParams();
            // 480 is set in pixels, not passed through dpToPx like the other sizes in this method.
            layoutParams.height = 480;
            mRootLayout.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mListView.getLayoutParams();
            // Right-to-left only sets a 15 dp top margin; otherwise all four margins are replaced,
            // with 3 dp above and below and none at the sides.
            if (TextUtils.getLayoutDirectionFromLocale(AppUtil.getSystemLocale()) == View.LAYOUT_DIRECTION_RTL){
                layoutParams2.topMargin = ScreenMetrics.dpToPx(15);
            } else {
                layoutParams2.setMargins(0, ScreenMetrics.dpToPx(3), 0, ScreenMetrics.dpToPx(3));
            }
            mListView.setLayoutParams(layoutParams2);
        }
    }
}
