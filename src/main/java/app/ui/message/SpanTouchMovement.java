/*
 * Movement method for a TextView that tracks taps on ClickableSpans. On press it finds the span
 * under the finger, selects its range and overlays a highlight span. On release it fires that
 * span's onClick and removes the highlight and selection. Other non-move actions just clear the
 * highlight. The spans found on press are kept in a field so the release can act on them, and
 * every event is then passed on to Touch for scrolling.
 */
package app.ui.message;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import app.boot.AppContext;

import com.brivanix.zapyago.R;

public class SpanTouchMovement extends BaseMovementMethod {
    /**
     * The highlight added on press, kept so the same span object can be removed later.
     */
    public BackgroundColorSpan highlightSpan;
    /**
     * False while the press started on a clickable span.
     */
    public boolean released = true;
    public int normalColor;
    public int highlightColor;
    /**
     * Spans under the last press, read again on release; an empty array means a press that missed
     * every link.
     */
    public ClickableSpan[] clickableSpans;

    /**
     * Defaults use the app's transparent and default clickable colours from resources.
     */
    public SpanTouchMovement(){
        normalColor = AppContext.app.getResources().getColor(R.color.transparent);
        highlightColor =AppContext.app.getResources().getColor(R.color.default_clickable_color);
    }

    public SpanTouchMovement(int highlightColor,int normalColor){
        this.normalColor=normalColor;
        this.highlightColor=highlightColor;
    }

    /**
     * Only the highlight is given; the non-highlight colour still comes from the transparent
     * resource.
     */
    public SpanTouchMovement(int highlightColor) {
        this.highlightColor=highlightColor;
        normalColor = AppContext.app.getResources().getColor(R.color.transparent);
    }


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Turns view coordinates into layout coordinates by removing padding and adding
            // scroll. For example, a touch at x=50 with 10 left padding and 20 horizontal scroll
            // gives x=60.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // A zero-length range at off returns the spans that cover that character.
            clickableSpans = buffer.getSpans(off, off, ClickableSpan.class);
            if (clickableSpans.length > 0) {
                released = false;
                Selection.setSelection(buffer, buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]));
                highlightSpan = new BackgroundColorSpan(highlightColor);
                // EXCLUSIVE_EXCLUSIVE keeps the highlight from growing if text is inserted at its
                // edges.
                buffer.setSpan(highlightSpan, buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                released = true;
                widget.setBackgroundColor(normalColor);
            }

        } else if (action == MotionEvent.ACTION_UP) {
            ClickableSpan[] link = clickableSpans;
            if (link.length > 0) {
                link[0].onClick(widget);
                if (highlightSpan != null)
                    buffer.removeSpan(highlightSpan);
            }
            Selection.removeSelection(buffer);
            widget.setBackgroundResource(R.color.transparent);
        } else if (action != MotionEvent.ACTION_MOVE) {
            if (highlightSpan != null)
                buffer.removeSpan(highlightSpan);
            widget.setBackgroundResource(R.color.transparent);
        }
        // Forwarding to Touch keeps scrolling working, and its result becomes this method's return
        // value.
        return Touch.onTouchEvent(widget, buffer, event);
    }
}
