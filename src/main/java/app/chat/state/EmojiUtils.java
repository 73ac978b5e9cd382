/*
 * Turns bracketed emoji codes in text into inline image spans. A static block runs when the class
 * loads. It reads the code and description string arrays and maps each quoted "[code]" pattern to
 * the drawable at the same index. addEmojiSpans scans a Spannable with every pattern and replaces
 * each match with a scaled bitmap wrapped in EmojiImageSpan. That span centres the picture
 * vertically on the text line.
 */
package app.chat.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import app.boot.AppContext;

import com.brivanix.zapyago.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {
    public final static Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * This is a HashMap, so the patterns are tried in no fixed order.
     */
    public final static Map<Pattern, Integer> emojiPatterns = new HashMap<Pattern, Integer>();
    public final static Map<String, String> emojiDescriptions = new HashMap();

    /**
     * Kept in step with the emoji_codes array: code i maps to emojiResIds[i].
     */
    public static final Integer[] emojiResIds = new Integer[]{
            R.drawable.emoji_01,
            R.drawable.emoji_02,
            R.drawable.emoji_03,
            R.drawable.emoji_04,
            R.drawable.emoji_05,
            R.drawable.emoji_06,
            R.drawable.emoji_07,
            R.drawable.emoji_08,
            R.drawable.emoji_09,
            R.drawable.emoji_10,
            R.drawable.emoji_11,
            R.drawable.emoji_12,
            R.drawable.emoji_13,
            R.drawable.emoji_14,
            R.drawable.emoji_15,
            R.drawable.emoji_16,
            R.drawable.emoji_17,
            R.drawable.emoji_18,
            R.drawable.emoji_19,
            R.drawable.emoji_20,
            R.drawable.emoji_21
    };

    static {
        // Runs when the class loads and needs AppContext.app to be set already. The codes array
        // must be no longer than the descriptions array or emojiResIds.
        String[] emojiNames = AppContext.app.getResources().getStringArray(R.array.emoji_codes);
        String[] emojiDescs = AppContext.app.getResources().getStringArray(R.array.emoji_string_descs);
        int len = emojiNames.length;
        for (int i = 0; i < len; i++) {
            emojiDescriptions.put(emojiNames[i], emojiDescs[i]);
            // Pattern.quote makes the brackets literal, so the pattern matches only the exact text
            // "[code]" and not a character class.
            emojiPatterns.put(Pattern.compile(Pattern.quote("[" + emojiNames[i] + "]")),
                    emojiResIds[i]);
        }
    }

    /**
     * Returns true if at least one match was claimed, even when its resource id is 0 and no span
     * is set.
     */
    public static boolean addEmojiSpans(Context context, Spannable spannable) {
        boolean hasChanges = false;
        for (Map.Entry<Pattern, Integer> entry : emojiPatterns.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // Existing image spans lying wholly inside the match are removed so they can be
                // replaced. If any span reaches past the match, this match is left untouched.
                for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                    if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                }
                if (set) {
                    hasChanges = true;
                    if (entry.getValue() != 0) {
                        Bitmap b = BitmapFactory.decodeResource(context.getResources(),
                                entry.getValue());
                        // Scales the bitmap to 60 percent, truncated: a 64 by 64 bitmap becomes 38
                        // by 38.
                        Bitmap ba = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * 0.6f),
                                (int) (b.getHeight() * 0.6f), true);

                        spannable.setSpan(new EmojiImageSpan(context, ba),
                                matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return hasChanges;
    }

    public static class EmojiImageSpan extends ImageSpan {

        public EmojiImageSpan(Context context, Bitmap b) {
            super(context, b);
        }

        /**
         * Draws the emoji vertically centered within the line.
         */
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            canvas.save();

            // Example: top 0, bottom 60 and a drawable 38 high give a shift of 11, leaving 11
            // pixels above and 11 below.
            int transY = top + (bottom - top - b.getBounds().bottom) / 2;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }

        /**
         * Centers the emoji's height around the text's font metrics.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                           Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();

            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;

                // Makes the line height equal the drawable height, shifted by a quarter of the
                // font height. A font 40 high and a drawable 38 high give ascent -29 and descent
                // 9.
                fm.ascent = -(drHeight / 2 + fontHeight / 4);
                fm.top = fm.ascent;
                fm.bottom = drHeight / 2 - fontHeight / 4;
                fm.descent = fm.bottom;
            }

            // The width reported to the layout is the drawable's right bound.
            return rect.right;
        }

    }
}
