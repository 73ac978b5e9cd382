package com.zenbezo.minishare.ui.activity.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import app.connection.DeviceHolder;
import app.prompt.RoleState;
import app.transfer.DeviceInfo;
import app.transfer.Peer;
import app.transfer.SdkCore;
import app.transfer.model.TransferManager;

import com.brivanix.sdk.api.DmConnectionState;
import com.zenbezo.minishare.ui.activity.trans.userpanel.UserPanelFragment;

import com.zenbezo.minishare.ui.activity.trans.history.TransRecordContract;
import com.zenbezo.minishare.ui.activity.trans.history.TransRecordsFragment;
import com.zenbezo.minishare.ui.activity.trans.history.TransRecordsPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class P2PTransActivityTest {

    static void insert(String title, String device, int direction, long current, long total, int status) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("name", "Phone " + device);
        values.put("device", device);
        values.put("direction", direction);
        values.put("currentbytes", current);
        values.put("totalbytes", total);
        values.put("status", status);
        values.put("category", "file");
        values.put("path", "/sdcard/" + title);
        values.put("url", "http://127.0.0.1/" + title);
        values.put("isdir", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(TransRecordContract.TRANSFER_URI, values);
    }

    static void waitFor(TransRecordsFragment fragment, int count) throws InterruptedException {
        for (int i = 0; i < 200 && (fragment.adapter == null || fragment.adapter.getItemCount() < count); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The transfer screen lists the rows of the transfer table, each with its progress. */
    @Test
    public void showsEachItemWithItsProgress() throws Exception {
        insert("song.mp3", "a", 0, 500, 1000, 9);
        insert("photo.jpg", "a", 1, 2000, 2000, 0);
        P2PTransActivity activity = Robolectric.buildActivity(P2PTransActivity.class).setup().get();
        TransRecordsFragment fragment = (TransRecordsFragment) ((TransRecordsPresenter) activity.presenter).view;
        waitFor(fragment, 2);
        assertEquals(2, fragment.adapter.getItemCount());
        assertEquals(View.VISIBLE, fragment.recyclerView.getVisibility());

        TransRecordsFragment.RecordViewHolder running = null;
        for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
            View child = fragment.recyclerView.getChildAt(i);
            TransRecordsFragment.RecordViewHolder holder =
                    (TransRecordsFragment.RecordViewHolder) fragment.recyclerView.getChildViewHolder(child);
            if ("song.mp3".contentEquals(holder.titleText.getText())) {
                running = holder;
            }
        }
        assertEquals("50%", running.percentText.getText().toString());
        assertEquals(50, running.progressBar.getProgress());
    }

    /** Selecting all tells the activity every record; deleting the selection removes the received rows. */
    @Test
    public void selectAllThenDeleteRemovesReceivedRows() throws Exception {
        // The launcher's Bootstrap sets the transfer store's Uris before any screen opens.
        TransferManager.init(RuntimeEnvironment.getApplication());
        insert("a.txt", "a", 0, 10, 10, 0);
        insert("b.txt", "a", 1, 10, 10, 0);
        insert("c.txt", "a", 1, 10, 10, 0);
        P2PTransActivity activity = Robolectric.buildActivity(P2PTransActivity.class).setup().get();
        TransRecordsFragment fragment = (TransRecordsFragment) ((TransRecordsPresenter) activity.presenter).view;
        waitFor(fragment, 3);
        fragment.onSelectModeChanged(3);
        assertEquals(3, activity.selectedReceived.size() + activity.selectedSent.size());
        assertTrue(fragment.adapter.records.get(0).selected);

        activity.presenter.deleteRecords(activity.selectedReceived, activity.selectedSent);
        for (int i = 0; i < 200 && receivedRows() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, receivedRows());
    }

    /** Tapping a running receive pauses it (status 7); tapping a finished file opens it in a viewer, a received app in the installer. */
    @Test
    public void tapCancelsARunningReceiveAndOpensAFinishedFile() throws Exception {
        TransferManager.init(RuntimeEnvironment.getApplication());
        File done = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        Files.write(done.toPath(), new byte[]{1, 2, 3});
        // the engine's start has marked the receives it found running as interrupted
        shadowOf(TransferManager.getInstance().database.handlerThread.getLooper()).idle();
        insert("movie.mp4", "a", 0, 500, 1000, 9);
        insert("notes.txt", "a", 0, 3, 3, 0);
        ContentValues path = new ContentValues();
        path.put("path", done.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().update(TransRecordContract.TRANSFER_URI, path, "title='notes.txt'", null);
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game.apk");
        Files.write(apk.toPath(), new byte[]{1});
        insert("game.apk", "a", 0, 1, 1, 0);
        ContentValues app = new ContentValues();
        app.put("path", apk.getAbsolutePath());
        app.put("category", "app");
        RuntimeEnvironment.getApplication().getContentResolver().update(TransRecordContract.TRANSFER_URI, app, "title='game.apk'", null);
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.View");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("*/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);

        P2PTransActivity activity = Robolectric.buildActivity(P2PTransActivity.class).setup().get();
        TransRecordsFragment fragment = (TransRecordsFragment) ((TransRecordsPresenter) activity.presenter).view;
        waitFor(fragment, 3);
        TransRecordsFragment.openRecord(fragment, position(fragment, "movie.mp4"));
        for (int i = 0; i < 200 && status("movie.mp4") != 7; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(7, status("movie.mp4"));

        TransRecordsFragment.openRecord(fragment, position(fragment, "notes.txt"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getData().toString().endsWith("notes.txt"));

        // the installer reads the apk through this app's file provider, not a plain file uri
        TransRecordsFragment.openRecord(fragment, position(fragment, "game.apk"));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }

    /** A connected receiver sees this device and the group's member on the panel above the items. */
    @Test
    public void panelShowsThisDeviceAndTheGroupMember() throws Exception {
        SdkCore core = SdkCore.getInstance();
        DeviceInfo info = new DeviceInfo("Bob");
        info.imei = "bob-device";
        Peer bob = new Peer(info);
        bob.ipAddress = "127.0.0.1";
        core.engine.clients.users.add(bob);
        DmConnectionState state = core.engine.stateMachine.connectionState;
        core.engine.stateMachine.connectionState = DmConnectionState.STATE_WIFI_JOIN;
        String role = RoleState.getInstance().role;
        RoleState.getInstance().role = "role_receiver";
        try {
            P2PTransActivity activity = Robolectric.buildActivity(P2PTransActivity.class).setup().get();
            UserPanelFragment panel = (UserPanelFragment) activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof UserPanelFragment).findFirst().get();
            assertEquals("Bob", panel.rightText.getText().toString());
            assertEquals(DeviceHolder.localDevice.profile.displayName, panel.leftText.getText().toString());
            assertFalse(activity.isFinishing());
        } finally {
            core.engine.clients.users.remove(bob);
            core.engine.stateMachine.connectionState = state;
            RoleState.getInstance().role = role;
        }
    }

    static int position(TransRecordsFragment fragment, String title) {
        for (int i = 0; i < fragment.adapter.records.size(); i++) {
            if (title.equals(fragment.adapter.records.get(i).title)) {
                return i;
            }
        }
        return -1;
    }

    static int status(String title) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                TransRecordContract.TRANSFER_URI, new String[]{"status"}, "title=?", new String[]{title}, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    static int receivedRows() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                TransRecordContract.TRANSFER_URI, null, "direction=0", null, null)) {
            return cursor.getCount();
        }
    }
}
