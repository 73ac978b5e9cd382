/*
 * Reacts to each new contact list: a non-empty list hides the empty page, shows the list and
 * backup tips, and replaces the adapter's contacts; an empty list shows the empty page with the
 * has_no_friend text.
 */
package app.contact.list;

import android.view.View;

import androidx.lifecycle.Observer;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.contact.ContactListFragment;
import com.zenbezo.minishare.ui.activity.contact.ContactsAdapter;

import java.util.ArrayList;

public final class ContactsObserver implements Observer {
    public final ContactListFragment fragment;

    public ContactsObserver(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object it) {
        ContactListFragment fragment = this.fragment;
        // The value must be an ArrayList, and null would throw at size().
        ArrayList list = (ArrayList) it;
        if (list.size() > 0) {
            fragment.emptyPage.setVisibility(View.GONE);
            fragment.contactList.setVisibility(View.VISIBLE);
            fragment.backupTips.setVisibility(View.VISIBLE);
            ContactsAdapter adapter = fragment.adapter;
            list.size();
            // Clearing before addAll makes the adapter mirror the new list rather than accumulate;
            // notifyDataSetChanged then redraws every row.
            adapter.contacts.clear();
            adapter.contacts.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            fragment.setEmpty(R.string.has_no_friend);
        }
    }
}
