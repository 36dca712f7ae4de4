package app.socket;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import mf.c_2;

import org.msgpack.jackson.dataformat.MessagePackFactory;

public class MsgPackClient extends c_2 {
    /**
     * 10 * 1000 = 10000, passed to the superclass as its timeout.
     */
    public static final int CONNECT_TIMEOUT = (10 * 1000);
    public Listener listener;
    public ObjectMapper mapper;
    // Messages queued while the connection is not open; flushed once it opens.
    public LinkedList<Object[]> pendingMessages = new LinkedList<Object[]>();

    public MsgPackClient(URI serverURI, Map<String, String> headers, Listener listener) {
        super(serverURI, new nf.b_2(), headers, CONNECT_TIMEOUT);
        this.listener = listener;
        this.mapper = new ObjectMapper(new MessagePackFactory());
        m0();
    }

    @Override
    public void A0(tf.h_2 handshakedata) {
        if (pendingMessages.size() > 0) {
            // push put each message at the head, so the newest queued message is resent first.
            Iterator<Object[]> it = pendingMessages.iterator();
            while (it.hasNext()) {
                Object[] args = it.next();
                send(args);
            }
            pendingMessages.clear();
        }

        // Called only after the queue is flushed and cleared, so onOpen sees no pending messages.
        if (listener!=null) {
            listener.onOpen();
        }
    }

    /**
     * Sends all arguments as one MessagePack array, or queues them while not open. Encoding errors
     * go to x0 instead of being thrown.
     */
    public void send(Object... args) {
        if (isOpen()) {
            try {
                w(mapper.writeValueAsBytes(args));
            } catch (Exception e) {
                x0(e);
            }
        } else {
            pendingMessages.push(args);
        }
    }

    @Override
    public void y0(String message) {
        // Text messages are ignored.
    }

    @Override
    public void u0(int code, String reason, boolean remote) {
        if (listener!=null) {
            listener.onClose(code, reason, remote);
        }
    }

    @Override
    public void z0(ByteBuffer bytes) {
        if (listener!=null) {
            listener.onMessage(bytes);
        }
    }

    @Override
    public void x0(Exception ex) {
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
