/*
 * Tests FileManager sending files over the example loopback pair and saving them on the receiving
 * side, and also calls handleFileHeader, handleFileChunk and FileWrapper directly. connect sizes
 * the latch to the number of files expected, so awaitLastChunks returns once each of their last
 * chunks has been handled. The tests pin these rules: missing folders are created, paths outside
 * the working folder are not written, a missing source is logged and saves nothing, and a missing
 * or foreign chunk stops the save. Repeat chunks also do not add to progress.
 */
package net.torrorio;

import static org.junit.Assert.*;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Server;

import example.TransferExample;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.SendingQueue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileManagerTest {

    // Received files are saved only under the working folder.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(new File("target"));

    /**
     * The missing-file test hooks a handler on this logger to see the exceptions that FileWrapper
     * reports.
     */
    private static final Logger LOGGER = Logger.getLogger(FileWrapper.class.getName());

    private Server server;
    private Client client;
    private CountDownLatch lastChunks;

    private void connect(int files) throws Exception {
        // One count per file whose last chunk must arrive before the checks run.
        lastChunks = new CountDownLatch(files);
        server = TransferExample.startServer(lastChunks);
        client = TransferExample.connect();
    }

    private void awaitLastChunks() throws InterruptedException {
        assertTrue("the last chunk did not arrive", lastChunks.await(10, TimeUnit.SECONDS));
    }

    @After
    public void close() {
        // A test that never connects leaves client and server null, so there is nothing to stop.
        if (client != null) {
            client.stop();
            server.stop();
        }
    }

    /**
     * A SendingQueue thread is found by scanning every live thread's stack for a frame of that
     * class.
     */
    private static boolean queueThreadRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(SendingQueue.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private File newFile(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size gives the same bytes for the same size on every run.
        new Random(size).nextBytes(bytes);
        File file = tmp.newFile(name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void sendFileToDesiredPathMakesItsFolders() throws Exception {
        File source = newFile("a.bin", 3000);
        File copy = new File(tmp.getRoot(), "out/sub/copy.bin");
        // A fresh temporary folder outside the working folder; that copy must never be written,
        // although both sends are still counted on the latch.
        File outside = new File(Files.createTempDirectory(null).toFile(), "copy.bin");
        connect(2);
        FileManager.getInstance().sendFile(source.getPath(), outside.getPath(), client);
        // Neither "out" nor "sub" exists yet, so the receiver has to create them.
        FileManager.getInstance().sendFile(source.getPath(), copy.getPath(), client);
        awaitLastChunks();
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
        assertFalse(outside.exists());
        outside.getParentFile().delete();
    }

    @Test
    public void sendFileSavesAtTheSendersPath() throws Exception {
        File source = newFile("b.bin", 2048);
        File empty = newFile("empty.bin", 0);
        byte[] bytes = Files.readAllBytes(source.toPath());
        connect(2);
        // Without a destination the receiver saves at the sender's own path; deleting the sources
        // before waiting means the files checked afterwards were written by the receiver.
        FileManager.getInstance().sendFile(source.getPath(), client);
        FileManager.getInstance().sendFile(empty.getPath(), client);
        assertTrue(source.delete() && empty.delete());
        awaitLastChunks();
        assertArrayEquals(bytes, Files.readAllBytes(source.toPath()));
        // A zero-byte file still produces a last chunk, since the latch counts two, and it is
        // saved as an empty file.
        assertTrue(empty.exists());
        assertEquals(0, empty.length());

        client.stop();
        // The queue thread gets up to five seconds (50 × 100 ms) to end after its client stops.
        for (int i = 0; i < 50 && queueThreadRuns(); i++) {
            Thread.sleep(100);
        }
        assertFalse("the sending queue outlived its connection", queueThreadRuns());
    }

    @Test
    public void missingFileIsReportedAndNothingSaved() throws Exception {
        StringBuilder reports = new StringBuilder();
        LOGGER.addHandler(new Handler() {
            public void publish(LogRecord record) {
                reports.append(record.getThrown());
            }
            public void flush() {
            }
            public void close() {
            }
        });
        File missing = new File(tmp.getRoot(), "out/missing.bin");
        File copy = new File(tmp.getRoot(), "out/copy.bin");
        // Only one last chunk is awaited; the copy that appears shows the second send got through
        // after the failed first one.
        connect(1);
        FileManager.getInstance().sendFile(new File(tmp.getRoot(), "missing.bin").getPath(), missing.getPath(), client);
        FileManager.getInstance().sendFile(newFile("c.bin", 100).getPath(), copy.getPath(), client);
        awaitLastChunks();
        assertTrue(copy.exists());
        assertFalse(missing.exists());
        assertTrue(reports.toString().contains("FileNotFoundException"));
    }

    @Test
    public void missingChunkMeansNothingSaved() throws Exception {
        // A 3000-byte file splits into three chunks here; chunk 1 is left out and chunk 2, the
        // last one, still triggers the latch.
        FileWrapper wrapper = new FileWrapper();
        wrapper.openFile(newFile("d.bin", 3000).getPath());
        wrapper.convertFileToChunks();
        File copy = new File(tmp.getRoot(), "d-copy.bin");
        wrapper.getHeader().setFilepath(copy.getPath());
        connect(1);
        client.sendTCP(wrapper.getHeader());
        client.sendTCP(wrapper.getChunks()[0]);
        client.sendTCP(wrapper.getChunks()[2]);
        awaitLastChunks();
        assertFalse(copy.exists());
    }

    @Test
    public void chunksGiveProgressAndKeepOutRepeatsAndForeigners() throws Exception {
        File source = newFile("e.bin", 3000);
        FileWrapper wrapper = new FileWrapper();
        wrapper.openFile(source.getPath());
        wrapper.convertFileToChunks();
        Chunk[] chunks = wrapper.getChunks();
        File copy = new File(tmp.getRoot(), "e-copy.bin");
        wrapper.getHeader().setFilepath(copy.getPath());
        FileManager manager = FileManager.getInstance();
        manager.handleFileHeader(wrapper.getHeader());

        // Progress after the three chunks is 0, 1/3 and 1; the repeat sent between them carries
        // chunk 0's file name and does not move the count.
        assertEquals(0f, manager.handleFileChunk(chunks[0]), 0);
        Chunk repeat = new Chunk();
        repeat.setFilename(chunks[0].getFilename());
        repeat.setBytes(new byte[1024]);
        manager.handleFileChunk(repeat);
        assertEquals(1 / 3f, manager.handleFileChunk(chunks[1]), 0);
        assertEquals(1f, manager.handleFileChunk(chunks[2]), 0);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));

        assertTrue(copy.delete());
        // The header is announced again after the copy was deleted, and a lone last chunk then
        // reports 2/3 and writes nothing.
        manager.handleFileHeader(wrapper.getHeader());
        assertEquals("a file that is not saved is not complete", 2 / 3f, manager.handleFileChunk(chunks[2]), 0);
        assertFalse(copy.exists());
        FileWrapper received = new FileWrapper();
        received.setHeader(wrapper.getHeader());
        // A chunk naming another file fills the missing slot, but the wrapper still refuses to
        // save.
        Chunk foreign = new Chunk();
        foreign.setFilename("other.bin");
        foreign.setOrdinal(1);
        foreign.setBytes(new byte[1024]);
        received.loadChunk(chunks[0]);
        received.loadChunk(foreign);
        received.loadChunk(chunks[2]);
        received.saveToFile();
        assertFalse(copy.exists());
    }
}
