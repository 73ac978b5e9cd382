/*
 * Orders history items by ascending timestamp. For example, timestamps 5 and 9 compare as -1, and
 * equal timestamps compare as 0.
 */
package app.transhistory;

import com.zenbezo.minishare.ui.activity.transhistory.HistoryTransAdapter;

import app.model.UpdateItem;

import java.util.Comparator;

public class TransItemComparator implements Comparator<UpdateItem> {
	public TransItemComparator(HistoryTransAdapter adapter) {}

	@Override
	public int compare(UpdateItem lhs, UpdateItem rhs) {
		return lhs.timestamp > rhs.timestamp ? 1 : (lhs.timestamp < rhs.timestamp ? -1 : 0);
	}
}
