/*
 * Coordinates file transfer over kryonet connections through one shared instance. Sending reads
 * and splits a file with FileWrapper, then queues its header followed by its chunks on a
 * per-connection SendingQueue that runs on its own thread, so sendFile returns before any data
 * goes out. Receiving needs handleFileHeader before handleFileChunk, because chunks find their
 * wrapper by file name in the shared table.
 */
package net.torrorio;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;

import java.util.Hashtable;

import misc.ProgressBar;

import net.SendingQueue;

public class FileManager {
    
    private static FileManager instance;
    /**
     * Receiving wrappers, keyed by file name. A second header with the same name replaces the
     * earlier wrapper and any chunks it held.
     */
    Hashtable<String, FileWrapper> fileWrappers;
    ProgressBar progressBar;
    Hashtable<Connection,SendingQueue> queues = new Hashtable<>();
    
    public static FileManager getInstance() {
        
        if(instance == null)
            instance = new FileManager();
        return instance;
    }
    
    private FileManager () {
        
        fileWrappers = new Hashtable<>();
    }
    
    public synchronized void sendFile(String path, String desiredPath, Connection cnctn) {
        
        FileWrapper fileWrapper = new FileWrapper();
        fileWrapper.openFile(path);
        fileWrapper.convertFileToChunks();
        Chunk[] chunks = fileWrapper.getChunks();     
        SendingQueue queue = getQueueFor(cnctn);
        // The path is swapped only after chunking, because convertFileToChunks reads the local
        // file from the header's path. The receiver saves to desiredPath instead.
        FileWrapperHeader head = fileWrapper.getHeader();
        head.setFilepath(desiredPath);
        fileWrapper.setHeader(head);
        queue.addObject(head);
        queue.addObjects(chunks);
    }
    
    public synchronized void sendFile(String path, Connection cnctn) {
        
        FileWrapper fileWrapper = new FileWrapper();
        fileWrapper.openFile(path);
       
        SendingQueue queue = getQueueFor(cnctn);
        // Here the header keeps the sender's own path, so the receiver saves under that same path.
        queue.addObject(fileWrapper.getHeader());
        
        fileWrapper.convertFileToChunks();
        Chunk[] chunks = fileWrapper.getChunks();      
        
        queue.addObjects(chunks);
    }
    
     
    public void handleFileHeader(FileWrapperHeader fileWrapperHeader) {
        
        FileWrapper fileWrapper = new FileWrapper();
        fileWrapper.setHeader(fileWrapperHeader);
        fileWrappers.put(fileWrapper.getFilename(), fileWrapper);
    }
    
    public float handleFileChunk(Chunk chunk) {
        
        FileWrapper fileWrapper = fileWrappers.get(chunk.getFilename());
        fileWrapper.loadChunk(chunk);
        if(chunk.isLast() && fileWrapper.saveToFile()){
            return 1;
        }
        else
        return (float) chunk.getOrdinal() / fileWrapper.getHeader().getChunksNumber();
    }
    
    private SendingQueue getQueueFor(Connection cnctn) {
        
        // A disconnect removes the entry, so a later connection gets a fresh queue and thread.
        if(!queues.containsKey(cnctn)) {
            SendingQueue queue = new SendingQueue(cnctn);
            new Thread(queue).start();
            queues.put(cnctn,queue);
            cnctn.addListener(new Listener() {
                @Override
                public void disconnected(Connection connection) {
                    connection.removeListener(this);
                    queues.remove(connection);
                    queue.deleteAfterSendingAllObjects();
                }
            });
        }
        return queues.get(cnctn);
    }
}
