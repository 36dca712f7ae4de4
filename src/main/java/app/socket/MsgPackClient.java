/*
 * Opens a WebSocket connection as soon as it is constructed, then sends outgoing messages as
 * MessagePack-encoded binary frames, each frame one array of a call's arguments. Calls made before
 * the connection opens are queued in order and sent from onOpen, before the listener hears of the
 * open. Incoming binary frames, close events and errors are passed raw to the optional Listener,
 * and text frames are dropped.
 */
package app.socket;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import org.msgpack.jackson.dataformat.MessagePackFactory;

public class MsgPackClient extends WebSocketClient {
    /**
     * Connection timeout in milliseconds, passed to the base client: 10 * 1000 = 10 seconds.
     */
    public static final int CONNECT_TIMEOUT = (10 * 1000);
    public Listener listener;
    public ObjectMapper mapper;
    // Messages queued while the connection is not open; flushed once it opens.
    public LinkedList<Object[]> pendingMessages = new LinkedList<Object[]>();

    public MsgPackClient(URI serverURI, Map<String, String> headers, Listener listener) {
        super(serverURI, new Draft_6455(), headers, CONNECT_TIMEOUT);
        this.listener = listener;
        this.mapper = new ObjectMapper(new MessagePackFactory());
        // Connecting starts here, so listener and mapper are assigned first, because the callbacks
        // may use them.
        connect();
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        if (pendingMessages.size() > 0) {
            Iterator<Object[]> it = pendingMessages.iterator();
            while (it.hasNext()) {
                Object[] args = it.next();
                // The connection is open at this point, so each queued array is encoded and sent
                // rather than queued again.
                send(args);
            }
            pendingMessages.clear();
        }

        if (listener!=null) {
            listener.onOpen();
        }
    }

    /**
     * Sends all arguments as one MessagePack array, or queues them while not open. Encoding errors
     * go to onError instead of being thrown.
     */
    public void send(Object... args) {
        if (isOpen()) {
            try {
                // The varargs array itself is serialized, so send(a, b) goes out as a two-element
                // MessagePack array.
                send(mapper.writeValueAsBytes(args));
            } catch (Exception e) {
                onError(e);
            }
        } else {
            pendingMessages.addLast(args);
        }
    }

    @Override
    public void onMessage(String message) {
        // Text messages are ignored.
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (listener!=null) {
            listener.onClose(code, reason, remote);
        }
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        if (listener!=null) {
            listener.onMessage(bytes);
        }
    }

    @Override
    public void onError(Exception ex) {
        if (listener!=null) {
            listener.onError(ex);
        }
    }

    public interface Listener {
        public void onOpen();
        public void onClose(int code, String reason, boolean remote);
        public void onMessage(ByteBuffer bytes);
        public void onError(Exception ex);
    }

}
