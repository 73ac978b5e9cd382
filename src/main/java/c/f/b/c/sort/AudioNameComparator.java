/*
 * Orders audio items by title alone through the supplied Collator; items with equal titles compare
 * as 0 and keep their relative order under a stable sort.
 */
package c.f.b.c.sort;

import com.zenbezo.minishare.manager.file.media.audio.DmAudio;

import java.text.Collator;
import java.util.Comparator;

public class AudioNameComparator implements Comparator {
    public final Collator collator;

    public AudioNameComparator(Collator c) {
        collator = c;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        DmAudio a = (DmAudio) lhs;
        DmAudio b = (DmAudio) rhs;
        return collator.compare(a.title, b.title);
    }
}
