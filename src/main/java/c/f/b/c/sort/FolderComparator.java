/*
 * Orders image folders by item count, largest first, and by name through the Collator when the
 * counts are equal; e.g. counts 12 and 5 give -1, putting the 12-item folder first.
 */
package c.f.b.c.sort;

import com.zenbezo.minishare.manager.file.media.image.DmImageFolder;

import java.text.Collator;
import java.util.Comparator;

public class FolderComparator implements Comparator {
    public final Collator collator;

    public FolderComparator(Collator c) {
        collator = c;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        DmImageFolder dmImageFolder1 = (DmImageFolder) lhs;
        DmImageFolder dmImageFolder2 = (DmImageFolder) rhs;
        int count1 = dmImageFolder1.count();
        int count2 = dmImageFolder2.count();

        if (count1 == count2) {
            return collator.compare(dmImageFolder1.getName(), dmImageFolder2.getName());
        } else if (count1 > count2) {
            return -1;
        }
        return 1;
    }
}
