/*
 * Order-independent map key for two numeric strings. The constructor maps null or empty to "0",
 * stores the original strings by numeric order and precomputes their sum as the hash, so ("7","3")
 * and ("3","7") are equal and both hash to 10.
 */
package app.crypto.keys;

import android.text.TextUtils;

public class RangeKey {

    public String larger;
    public String smaller;
    public String sum;
    
    public RangeKey(String start, String end) {
        if (TextUtils.isEmpty(start)) {
            start = "0";
        }
        if (TextUtils.isEmpty(end)) {
            end = "0";
        }
        long startL = Long.parseLong(start);
        long endL = Long.parseLong(end);
        larger = startL > endL ? start : end;
        smaller = startL > endL ? end : start;
        long sumL = startL + endL;
        if (sumL > Long.MAX_VALUE) {
            sum = String.valueOf(Long.parseLong(larger) - Long.parseLong(smaller));
        } else {
            sum = String.valueOf(sumL);
        }
    }
    
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RangeKey)) return false;
        RangeKey their = (RangeKey) o;
        // Compares text, so "05" and "5" differ though their hashes match.
        return smaller.equals(their.smaller) && larger.equals(their.larger);
    }

    @Override
    public int hashCode() {
        return (int) Long.parseLong(sum);
    }
    
}
