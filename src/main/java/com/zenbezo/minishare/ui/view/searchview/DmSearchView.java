package com.zenbezo.minishare.ui.view.searchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.popup.callback.DmSearchViewListener;

import com.brivanix.zapyago.R;

/**
 * Search box: tapping the field starts search mode (onStartInput), each text change searches
 * (onSearch, with the text trimmed and lower-cased as the file searches match it), the cancel
 * button leaves search mode (onCancelSearch).
 */
public class DmSearchView extends LinearLayout implements View.OnClickListener, TextWatcher {

    private final EditText mEditText;
    private final TextView mCancelView;
    private DmSearchViewListener mListener;
    private boolean mOnSearchMode;

    public DmSearchView(Context context) {
        this(context, null);
    }

    public DmSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setHint(R.string.localfile_search_hint);
        mEditText.setFocusable(false);
        mEditText.setOnClickListener(this);
        mEditText.addTextChangedListener(this);
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mCancelView = new TextView(context);
        mCancelView.setText(R.string.cancel);
        mCancelView.setPadding(padding, padding, padding, padding);
        mCancelView.setOnClickListener(this);
        mCancelView.setVisibility(GONE);
        addView(mCancelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnDmSearchViewListener(DmSearchViewListener listener) {
        mListener = listener;
    }

    public boolean isOnSearchMode() {
        return mOnSearchMode;
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelView) {
            cancel();
        } else if (!mOnSearchMode) {
            mOnSearchMode = true;
            mCancelView.setVisibility(VISIBLE);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mEditText, 0);
            }
            if (mListener != null) {
                mListener.onStartInput();
            }
        }
    }

    /** Leaves search mode: the text is cleared, the keyboard hidden and the listener told. */
    public void cancel() {
        if (!mOnSearchMode) {
            return;
        }
        mOnSearchMode = false;
        mEditText.setText("");
        mEditText.setFocusable(false);
        mCancelView.setVisibility(GONE);
        hideSoftKeyboard();
        if (mListener != null) {
            mListener.onCancelSearch();
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mOnSearchMode && mListener != null) {
            mListener.onSearch(s.toString().trim().toLowerCase());
        }
    }
}
