/*
 * Orders artists by name through the supplied Collator, so the order follows that collator's
 * locale and strength rules rather than raw character codes.
 */
package c.f.b.c.sort;

import com.zenbezo.minishare.manager.file.media.audio.DmArtist;

import java.text.Collator;
import java.util.Comparator;

public class ArtistComparator implements Comparator {
    public final Collator collator;

    public ArtistComparator(Collator c) {
        collator = c;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        DmArtist a = (DmArtist) lhs;
        DmArtist b = (DmArtist) rhs;
        return collator.compare(a.name, b.name);
    }
}
