/*
 * Listener whose data-change and cancellation callbacks both do nothing, so attaching it triggers
 * no work on updates or errors.
 */
package app.im.sync;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public class ImNoopCallback implements c.e.e.n.m {
    public ImNoopCallback(ImSessionState imSessionState) {
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
