package com.zenbezo.minishare.p2p.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import app.net.ServerConfig;
import app.transfer.db.FileInfo;
import app.transfer.db.ReceiverSession;
import app.transfer.db.SenderSession;

import backend.transfer.TransferCodeServer;

import com.brivanix.zapyago.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RemoteCodeTest {
    TransferCodeServer server;

    @Before
    public void startServer() throws Exception {
        server = new TransferCodeServer();
        server.start();
        ServerConfig.service = server.baseUrl();
        ServerConfig.transfer = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The sender gets a code for its file and shows it; the receiver enters it and gets the file's info. */
    @Test
    public void codeAskedForByTheSenderBringsTheFileToTheReceiver() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        SenderSession.getInstance().info = new FileInfo("song.mp3", file.getAbsolutePath(), file.length(), 0L);
        SenderSession.getInstance().transferCode = 0;

        RemoteSendActivity sender = Robolectric.buildActivity(RemoteSendActivity.class).setup().get();
        idleUntil(() -> SenderSession.getInstance().transferCode != 0 && !server.infos.isEmpty());
        int code = SenderSession.getInstance().transferCode;
        assertEquals(123456, code);
        SendCodeFragment send = (SendCodeFragment) sender.getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> "6".contentEquals(send.codeText6.getText()));
        assertEquals("1", send.codeText1.getText().toString());
        assertEquals("6", send.codeText6.getText().toString());
        // the code's time left (15 minutes, as the server answered) counts down on screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("13:59", send.timeRemainText.getText().toString());

        RemoteReceiveActivity receiver = Robolectric.buildActivity(RemoteReceiveActivity.class).setup().get();
        EditText editor = receiver.findViewById(R.id.editor);
        editor.setText(String.valueOf(code));
        receiver.findViewById(R.id.receive_btn).performClick();
        idleUntil(() -> ReceiverSession.getInstance().code == code);
        assertEquals(code, ReceiverSession.getInstance().code);
        assertNotNull(ReceiverSession.getInstance().info);
        assertEquals("song.mp3", ReceiverSession.getInstance().info.title);
        assertEquals(2048, ReceiverSession.getInstance().info.size);
    }
}
