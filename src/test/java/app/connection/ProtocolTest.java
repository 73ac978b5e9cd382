package app.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import app.transfer.DeviceInfo;
import app.transfer.Peer;
import app.transfer.SdkCore;

import com.brivanix.sdk.core.DmMessageActor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The packet format and group messages that members exchange, and how a broken stream ends a link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolTest {

    @Test
    public void packetKeepsItsFieldsOnTheWire() throws Exception {
        Packet packet = new Packet(5, 42, "hello".getBytes(), "10.0.0.7");
        packet.priority = 12;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packet.writeTo(new DataOutputStream(out));
        Packet read = Packet.readFrom(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(5, read.type);
        assertEquals(42, read.seqNo);
        assertEquals(12, read.priority);
        assertEquals("10.0.0.7", read.getIpString());
        assertArrayEquals("hello".getBytes(), read.payload);

        // the TCP reader takes the payload length from the header alone
        ByteBuffer header = ByteBuffer.allocate(Packet.HEADER_SIZE);
        packet.putTo(header);
        Packet fromHeader = Packet.fromBuffer(header);
        assertEquals(5, fromHeader.token);
        assertEquals(42, fromHeader.seqNo);
    }

    @Test
    public void loginAnswerTellsGrantedFromRefused() throws Exception {
        SdkCore.appContext = RuntimeEnvironment.getApplication();
        Peer owner = new Peer(new DeviceInfo(Build.MODEL));
        owner.ipAddress = "10.0.0.1";
        DmMessageActor.LoginResponse granted = DmMessageActor.parseLoginResponse(
                DmMessageActor.buildLoginResponse(true, 0, Collections.singletonList(owner), "10.0.0.9"), 3);
        assertTrue(granted.accepted);
        assertEquals("10.0.0.9", granted.toIp);
        assertEquals("10.0.0.1", granted.users.get(0).ipAddress);
        assertEquals(3, granted.users.get(0).aliasEnabled);

        Packet refusal = DmMessageActor.buildLoginResponse(false, 5, null, "10.0.0.9");
        assertEquals(1, refusal.type);
        assertFalse(DmMessageActor.parseLoginResponse(refusal, 0).accepted);
    }

    @Test
    public void readerEndsTheLinkOnAHugeDeclaredPacket() throws Exception {
        SdkCore.appContext = RuntimeEnvironment.getApplication();
        try (ServerSocketChannel server = ServerSocketChannel.open()) {
            server.bind(new InetSocketAddress("127.0.0.1", 0));
            SocketChannel peer = SocketChannel.open(server.getLocalAddress());
            final CountDownLatch closed = new CountDownLatch(1);
            ConnectionListener listener = new ConnectionListener() {
                public void onConnectionClosed(ClientSession session) {
                    closed.countDown();
                }

                public void onMessage(Packet packet, ClientSession sender) {
                }

                public void onError(int errorCode) {
                }

                public void onChannelReady(SocketChannel socketChannel, int ops) {
                }
            };
            ClientSession session = new ClientSession(1);
            session.listener = new WeakReference<>(listener);
            session.state = new TcpSocket(server.accept(), 0);
            session.state.listenerRef = new WeakReference<>(session);
            session.state.start2();

            Packet huge = new Packet(11, 1, null);
            ByteBuffer header = ByteBuffer.allocate(Packet.HEADER_SIZE);
            huge.putTo(header);
            header.putInt(6, 5 * 1024 * 1024);
            header.flip();
            peer.write(header);

            assertTrue(closed.await(10, TimeUnit.SECONDS));
            assertEquals(100, session.lastCode);
            peer.close();
        }
    }
}
