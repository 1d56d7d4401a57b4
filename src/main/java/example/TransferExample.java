/*
 * Sets up a KryoNet server and client on the loopback address, sends a log, a courier and a
 * request, and then has FileManager send each file named after the destination folder. Both ends
 * register the same classes through register, and startServer and connect are reused by the tests.
 * main sizes a latch to the number of files, and Receiver counts it down when a file's last chunk
 * arrives. That lets main wait until every file has fully reached the server before it stops the
 * client and then the server.
 */
package example;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.FrameworkMessage;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import net.Log;
import net.NetCourier;
import net.torrorio.Chunk;
import net.torrorio.FileManager;
import net.torrorio.FileWrapperHeader;
import net.torrorio.Request;

/**
 * The caller's part: a KryoNet server and client on this machine's loopback, sending a log, a
 * courier, a request and then each file given after the destination folder.
 * Usage: TransferExample destinationFolder file...
 */
public class TransferExample {

    /**
     * Server and client run in the same process, so the client always dials this machine.
     */
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 54555;

    /**
     * Kryo gives registered classes ids in registration order by default, so server and client
     * must both call this and keep the same list and order, or objects decode as the wrong class.
     */
    public static void register(Kryo kryo) {
        kryo.register(byte[].class);
        kryo.register(int[].class);
        kryo.register(Chunk.class);
        kryo.register(FileWrapperHeader.class);
        kryo.register(NetCourier.class);
        kryo.register(NetCourier.Type.class);
        kryo.register(Log.class);
        kryo.register(Request.class);
        kryo.register(Request.Type.class);
    }

    /**
     * Hands headers and chunks to FileManager and counts down once per last chunk.
     */
    public static class Receiver extends Listener {

        /**
         * Starts at the number of files expected and reaches zero once each of their last chunks
         * has been handled.
         */
        private final CountDownLatch lastChunks;

        public Receiver(CountDownLatch lastChunks) {
            this.lastChunks = lastChunks;
        }

        @Override
        public void received(Connection connection, Object object) {
            // Headers go to FileManager so it can prepare to receive the chunks that follow; only
            // chunks report a progress value.
            if (object instanceof FileWrapperHeader) {
                FileManager.getInstance().handleFileHeader((FileWrapperHeader) object);
            } else if (object instanceof Chunk) {
                float progress = FileManager.getInstance().handleFileChunk((Chunk) object);
                System.out.println("[RECEIVED]: " + object + "\t" + progress);
                // Counts once per file, not per chunk, so a file split into three chunks lowers
                // the count by one.
                if (((Chunk) object).isLast()) {
                    lastChunks.countDown();
                }
            } else if (!(object instanceof FrameworkMessage)) {
                System.out.println("[RECEIVED]: " + object);
            }
        }
    }

    public static Server startServer(CountDownLatch lastChunks) throws IOException {
        Server server = new Server();
        register(server.getKryo());
        server.addListener(new Receiver(lastChunks));
        server.start();
        server.bind(PORT);
        return server;
    }

    public static Client connect() throws IOException {
        Client client = new Client();
        register(client.getKryo());
        client.start();
        // Gives up after 5000 ms and throws IOException if nothing listens on PORT.
        client.connect(5000, HOST, PORT);
        return client;
    }

    public static void main(String[] args) throws Exception {
        // args[0] is the destination folder, so the count is the number of files; with only the
        // folder given the count is zero and await returns at once.
        CountDownLatch lastChunks = new CountDownLatch(args.length - 1);
        Server server = startServer(lastChunks);
        Client client = connect();

        Log log = new Log();
        log.initialize("example", "sending " + (args.length - 1) + " files");
        client.sendTCP(log);
        NetCourier courier = new NetCourier();
        courier.initialize("hello", "from the client", NetCourier.Type.info);
        client.sendTCP(courier);
        Request request = new Request();
        request.setData(Request.Type.IS_THIS_CLIENT_UPDATABLE, "example");
        client.sendTCP(request);

        for (int i = 1; i < args.length; i++) {
            // Only the file's own name is kept: destination "out" and file "/home/x/a.txt" give
            // "out" + separator + "a.txt".
            String desiredPath = args[0] + File.separator + new File(args[i]).getName();
            FileManager.getInstance().sendFile(args[i], desiredPath, client);
        }
        // Waits with no timeout, so a file whose last chunk never arrives keeps the program
        // running.
        lastChunks.await();
        client.stop();
        server.stop();
    }
}
