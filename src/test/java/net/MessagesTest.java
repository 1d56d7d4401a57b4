/*
 * Runs the example server and client over loopback and puts every non-framework object the server
 * receives into a queue, so tests can check what arrived and in what order. Each test gets a new
 * pair of endpoints, and the pair is stopped afterwards.
 */
package net;

import static org.junit.Assert.*;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;

import example.TransferExample;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.torrorio.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MessagesTest {

    private Server server;
    private Client client;
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

    @Before
    public void connect() throws Exception {
        // No file is sent here, so the latch starts at zero and is never needed.
        server = TransferExample.startServer(new CountDownLatch(0));
        server.addListener(new Listener() {
            @Override
            public void received(Connection connection, Object object) {
                // Leaves out KryoNet's own messages, so next returns only objects the test sent.
                if (!(object instanceof FrameworkMessage)) {
                    received.add(object);
                }
            }
        });
        client = TransferExample.connect();
    }

    @After
    public void close() {
        client.stop();
        server.stop();
    }

    private Object next() throws InterruptedException {
        // Waits up to five seconds; null means nothing arrived in time, and the test fails with a
        // message.
        Object object = received.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing arrived", object);
        return object;
    }

    @Test
    public void courierAndRequestCrossWithTheirFields() throws Exception {
        NetCourier courier = new NetCourier();
        courier.initialize("head", "body", NetCourier.Type.requestFile);
        client.sendTCP(courier);
        Request request = new Request();
        request.setData(Request.Type.DOWNLOAD_UPDATE, "1.2");
        client.sendTCP(request);

        // TCP keeps order, so the courier is read before the request.
        NetCourier c = (NetCourier) next();
        assertEquals("head", c.getHead());
        assertEquals("body", c.getBody());
        assertEquals(NetCourier.Type.requestFile, c.getType());
        Request r = (Request) next();
        assertEquals(Request.Type.DOWNLOAD_UPDATE, r.getType());
        assertEquals("1.2", r.getMeta());
    }

    @Test
    public void sendingQueueSendsInOrderAndEndsWhenEmpty() throws Exception {
        SendingQueue queue = new SendingQueue(client);
        Thread thread = new Thread(queue);
        thread.start();
        // Added while the queue sends, with pauses that let it run empty.
        int count = 2000;
        for (int i = 0; i < count; i++) {
            NetCourier courier = new NetCourier();
            courier.initialize("" + i, NetCourier.Type.message);
            queue.addObject(courier);
            if (i % 50 == 0) {
                Thread.sleep(1);
            }
        }
        queue.deleteAfterSendingAllObjects();
        for (int i = 0; i < count; i++) {
            assertEquals("" + i, ((NetCourier) next()).getHead());
        }
        // Once told to finish and drained, the queue's thread must end within five seconds.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
