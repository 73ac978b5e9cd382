package com.zenbezo.minishare.moments.show.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.zapyago.R;

/**
 * A post's text that folds to a few lines when long, with a "Full text" / "Collapse" switch
 * below it. The text view itself is contentText (id contentText), where callers add links.
 */
public class ExpandTextView extends LinearLayout {
    public static final int MAX_LINES = 6;
    public TextView contentText;
    public TextView textPlus;
    public boolean isExpand;
    public ExpandStatusListener expandStatusListener;

    public interface ExpandStatusListener {
        default void statusChange(boolean isExpand) {
        }
    }

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.moments_expand_text, this);
        contentText = findViewById(R.id.contentText);
        textPlus = findViewById(R.id.textPlus);
        textPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpand(!isExpand);
                if (expandStatusListener != null) {
                    expandStatusListener.statusChange(isExpand);
                }
            }
        });
    }

    public void setText(CharSequence text) {
        contentText.setText(text);
        applyState();
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
        applyState();
    }

    public void setExpandStatusListener(ExpandStatusListener listener) {
        this.expandStatusListener = listener;
    }

    private void applyState() {
        contentText.setMaxLines(isExpand ? Integer.MAX_VALUE : MAX_LINES);
        // The switch shows only for text longer than the folded lines.
        boolean longText = contentText.getText().toString().split("\n", -1).length > MAX_LINES
                || contentText.getText().length() > MAX_LINES * 40;
        textPlus.setVisibility(longText ? View.VISIBLE : View.GONE);
        textPlus.setText(isExpand ? R.string.moments_collapse : R.string.moments_full_text);
    }
}
