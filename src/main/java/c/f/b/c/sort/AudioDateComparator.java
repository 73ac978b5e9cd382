/*
 * Orders audio items by album, falling back to title for tracks on the same album; both
 * comparisons use the supplied Collator's locale rules.
 */
package c.f.b.c.sort;

import com.zenbezo.minishare.manager.file.media.audio.DmAudio;

import java.text.Collator;
import java.util.Comparator;

public class AudioDateComparator implements Comparator {
    public final Collator collator;

    public AudioDateComparator(Collator c) {
        collator = c;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        DmAudio a = (DmAudio) lhs;
        DmAudio b = (DmAudio) rhs;

        int result = collator.compare(a.album, b.album);
        if (result == 0) {
            return collator.compare(a.title, b.title);
        }
        return result;
    }

}
