/*
 * Orders AppInfo objects by appLabel with the supplied Collator, so locale rules decide the order;
 * any other element type fails the cast with ClassCastException.
 */
package app.scan;

import java.text.Collator;
import java.util.Comparator;

public class AppLabelComparator implements Comparator {
    public final Collator collator;

    public AppLabelComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        AppInfo appInfo1 = (AppInfo) lhs;
        AppInfo appInfo2 = (AppInfo) rhs;
        return collator.compare(appInfo1.appLabel, appInfo2.appLabel);
    }
}
