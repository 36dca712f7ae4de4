/*
 * Runs MsgPackClient against a local WebSocket server that decodes each binary frame as a
 * MessagePack array and acknowledges it. The test sends two messages before the handshake
 * completes. It then checks that both were queued and flushed in order on open, and that the
 * server's first ack reaches the listener intact. Finally it stops the server and expects the
 * listener to see the close code. Latches and bounded queues with 5-second timeouts carry the
 * results between threads, so a missing event fails the test instead of hanging it.
 */
package app.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.jackson.dataformat.MessagePackFactory;
import org.robolectric.RobolectricTestRunner;

// msgpack-core looks at android.os.Build when android-all is on the class path: run in the Android sandbox
@RunWith(RobolectricTestRunner.class)
public class MsgPackClientTest {

    /**
     * Port 0 lets the system choose a free port; getPort() reports it once the server has started.
     */
    static class Server extends WebSocketServer {
        final ObjectMapper mapper = new ObjectMapper(new MessagePackFactory());
        final BlockingQueue<List<?>> received = new ArrayBlockingQueue<>(10);
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * Numbers the acks 1, 2, … in arrival order; it is touched only by the server's own
         * callbacks.
         */
        int count;

        Server() { super(new InetSocketAddress("127.0.0.1", 0)); }
        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {}
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {}
        @Override public void onMessage(WebSocket conn, String message) {}
        @Override public void onMessage(WebSocket conn, ByteBuffer message) {
            try {
                byte[] bytes = new byte[message.remaining()];
                message.get(bytes);
                // Each frame must decode as a MessagePack array; anything else fails the handler.
                received.add(mapper.readValue(bytes, List.class));
                // Every received frame is answered with ["ack", n].
                conn.send(mapper.writeValueAsBytes(new Object[] {"ack", ++count}));
            } catch (Exception e) {
                // Decoding errors are rethrown rather than swallowed, so a malformed frame is not
                // treated as received.
                throw new IllegalStateException(e);
            }
        }
        @Override public void onError(WebSocket conn, Exception ex) {}
        /**
         * Counted down once the server is bound, so the test connects only after getPort() is
         * valid.
         */
        @Override public void onStart() { started.countDown(); }
    }

    static class Recorder implements MsgPackClient.Listener {
        final CountDownLatch opened = new CountDownLatch(1);
        final BlockingQueue<ByteBuffer> messages = new ArrayBlockingQueue<>(10);
        /**
         * Capacity 1: only the first close code is kept.
         */
        final BlockingQueue<Integer> closed = new ArrayBlockingQueue<>(1);
        @Override public void onOpen() { opened.countDown(); }
        @Override public void onClose(int code, String reason, boolean remote) { closed.add(code); }
        @Override public void onMessage(ByteBuffer bytes) { messages.add(bytes); }
        @Override public void onError(Exception ex) {}
    }

    @Test
    public void queuedArraysAreSentInOrderOnOpenAndRepliesReachTheListener() throws Exception {
        Server server = new Server();
        server.start();
        // Waits up to 5 seconds for the server to bind before connecting.
        assertTrue(server.started.await(5, TimeUnit.SECONDS));
        Recorder recorder = new Recorder();
        MsgPackClient client = new MsgPackClient(new URI("ws://127.0.0.1:" + server.getPort()),
                Collections.<String, String>emptyMap(), recorder);
        // sent before the handshake ends: queued, then flushed oldest first
        client.send(MessageTypes.MSG_TYPE_1, "first");
        client.send(MessageTypes.MSG_TYPE_9, "second", 3);
        try {
            assertTrue(recorder.opened.await(5, TimeUnit.SECONDS));
            // After onOpen the queue of messages sent early is empty, so the flush has already
            // happened.
            assertEquals(0, client.pendingMessages.size());
            // The message type is the first array element, as the number 1 here and 9 below,
            // followed by the arguments in order.
            assertEquals(List.of(1, "first"), server.received.poll(5, TimeUnit.SECONDS));
            assertEquals(List.of(9, "second", 3), server.received.poll(5, TimeUnit.SECONDS));

            // The first ack, ["ack", 1], answers "first".
            ByteBuffer reply = recorder.messages.poll(5, TimeUnit.SECONDS);
            byte[] bytes = new byte[reply.remaining()];
            reply.get(bytes);
            // The client's own mapper decodes the reply, so client and server agree on the
            // encoding.
            assertArrayEquals(new Object[] {"ack", 1},
                    client.mapper.readValue(bytes, List.class).toArray());

            server.stop(1000);
            // Stopping the server closes the connection with code 1001, which the listener sees as
            // a remote close.
            assertEquals(Integer.valueOf(1001), recorder.closed.poll(5, TimeUnit.SECONDS));
        } finally {
            // Closed in finally so a failed assertion does not leave the client connected.
            client.close();
        }
    }
}
