/*
 * Orders audio items by artist, then by title when the artists compare equal, both through the
 * given Collator; e.g. two tracks by the same artist fall back to title order.
 */
package c.f.b.c.sort;

import com.zenbezo.minishare.manager.file.media.audio.DmAudio;

import java.text.Collator;
import java.util.Comparator;

public class AudioAlbumComparator implements Comparator {
    public final Collator collator;

    public AudioAlbumComparator(Collator c) {
        collator = c;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        DmAudio a = (DmAudio) lhs;
        DmAudio b = (DmAudio) rhs;

        int result = collator.compare(a.artist, b.artist);
        if (result == 0) {
            return collator.compare(a.title, b.title);
        }
        return result;
    }
}
