/*
 * Splits a file into 1024-byte chunks for sending and rebuilds it on the receiving side. A sender
 * calls openFile to build the header, then convertFileToChunks to read the file into the chunk
 * array. A receiver sets the received header, adds chunks with loadChunk in any order, then calls
 * saveToFile. saveToFile validates the chunks, joins them into the file's bytes and writes them to
 * the header's path inside the working directory.
 */
package net.torrorio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileWrapper {
    
    private FileWrapperHeader header;
    private Chunk[] chunks;
    private byte[] fileInBytes;
    /**
     * Every chunk except the last holds exactly this many bytes. Splitting and joining both locate
     * bytes by this size, so both ends must use the same value.
     */
    private int maxChunkSize = 1024;

    public void openFile(String path) {
        
        File     file          = new File(path);
        String   filename      = file.getName();
        long     filesize      = file.length();
        long     remainingFilesize = filesize;
        ArrayList<Integer> chunksSizesList = new ArrayList<>();
        
        // For example, a 2500-byte file gives sizes 1024, 1024 and 452. A 2048-byte file gives
        // 1024 and 1024, with no trailing zero-size chunk.
        while(remainingFilesize>=maxChunkSize) {
            
             chunksSizesList.add(maxChunkSize);
             remainingFilesize-=maxChunkSize;
        }
        
        // An empty regular file still gets one chunk of size 0, so the receiver sees a last chunk.
        // A missing path has length 0 and is not a file, so it gets no chunks.
        if(remainingFilesize>0 || filesize==0 && file.isFile())
            chunksSizesList.add((int)remainingFilesize);
        
        int[] chunksSizesArray = new int[chunksSizesList.size()];
        int i = 0;
        for(Integer chunkSize : chunksSizesList) 
            chunksSizesArray[i++] = chunkSize;
        
        header = new FileWrapperHeader();
        header.setChunksNumber(chunksSizesArray.length);
        header.setChunksSizes(chunksSizesArray);
        header.setFilename(filename);
        header.setFilepath(path);
        header.setSizeInBytes(filesize);
    }
    
    public void convertFileToChunks() {
        
        chunks = new Chunk[header.getChunksNumber()];
        
        FileInputStream fileInputStream=null;
         
        try {
        
            // Each chunk's array is a full 1024 bytes, so the last chunk keeps zeros after its
            // real data. The receiver trims these by sizeInBytes.
            byte[][]        chunksBytes   = new byte[header.getChunksNumber()][maxChunkSize];
            File         file       = new File(header.getFilepath());
            fileInputStream         = new FileInputStream(file);
            byte[]              bFile = new byte[(int) header.getSizeInBytes()];
            fileInputStream.read(bFile);
            fileInputStream.close();
            
            int chunkOrdinal = 0;
            int chunkPointer = 0;
            
            for(int i=0; i<bFile.length; i++) {
                
                // A chunk is closed only when the next byte would overflow it. For 2500 bytes,
                // chunks 0 and 1 close at i=1024 and i=2048, and the partial chunk 2 is finished
                // after the loop.
                if(chunkPointer>=maxChunkSize) {
                    
                    Chunk chunk = new Chunk();
                    chunk.setOrdinal(chunkOrdinal);
                    chunk.setBytes(chunksBytes[chunkOrdinal]);
                    chunk.setFilename(header.getFilename());
                    chunks[chunkOrdinal] = chunk;
                    chunkOrdinal++;
                    chunkPointer = 0;
                }

                chunksBytes[chunkOrdinal][chunkPointer++] = bFile[i];
            }
            
            if(chunkOrdinal<chunks.length){
                
                Chunk chunk = new Chunk();
                chunk.setOrdinal(chunkOrdinal);
                chunk.setBytes(chunksBytes[chunkOrdinal]);
                chunk.setFilename(header.getFilename());
                chunks[chunkOrdinal] = chunk;
            }
            
            // The receiver detects the end of a transfer by this flag, which handleFileChunk
            // checks.
            chunks[chunks.length-1].tagAsLast();
        }
        catch (FileNotFoundException ex) {
            
            Logger.getLogger(FileWrapper.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            
            Logger.getLogger(FileWrapper.class.getName()).log(Level.SEVERE, null, ex);   
        }
        finally {
                
                try {
                    
                    fileInputStream.close();
                }
            
                catch (IOException ex) {
            
                    Logger.getLogger(FileWrapper.class.getName()).log(Level.SEVERE, null, ex);   
                } 
                catch(NullPointerException ex) {
                    
                    System.out.println("CANNOT LOAD CHUNKS OF NOT OPENED FILE");
                    return;
                }
            }
 
    }
    
    public FileWrapperHeader getHeader() {
        
        return header;
    }

    public void setHeader(FileWrapperHeader head) {
        
        header = head;
    }
    
    public Chunk[] getChunks() {
         
        return chunks;
    }
    
    public String getFilename() {
        
        return header.getFilename();
    }
    
    public void loadChunk(Chunk ch) {
        
        // A receiver has no chunk array until its first chunk arrives; the array is sized from the
        // received header.
        if(chunks==null)
            chunks = new Chunk[header.getChunksNumber()];
        
        try {
            // A duplicate ordinal keeps the first chunk and only prints a trace. An ordinal
            // outside the header's count fails with an index exception, which is caught here too.
            if(chunks[ch.getOrdinal()]!= null)
                throw new Exception("CHUNK ALREADY IN PLACE!");
            chunks[ch.getOrdinal()] = ch;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    
    public boolean saveToFile() {
        
        if(convertChunksToFile())
            try {
                
                // Canonical paths resolve .. segments, and Path.startsWith compares whole name
                // elements. So a header path leading outside the current working directory is
                // refused before anything is created.
                if(!new File(header.getFilepath()).getCanonicalFile().toPath().startsWith(new File("").getCanonicalFile().toPath()))
                    throw new Exception("FILE OUTSIDE WORKING FOLDER "+ header.getFilepath());
                createDirectories(header.getFilepath());
                try(FileOutputStream fileOutputStream = new FileOutputStream(header.getFilepath())) {
                    fileOutputStream.write(fileInBytes);
                }
                return true;
            }
            catch(Exception ex) {
                
                ex.printStackTrace();
            }
        return false;
    }
    
    private void createDirectories(String path) {
        
        // Doubled backslashes collapse to one, then the path splits on either kind of slash. For
        // a/b\c.txt this creates a/ and then a/b/, skipping the last element as the file name.
        path = path.replace("\\\\", "\\");
        String[] dirs = path.split("[\\\\/]");
        String dirsPath = "";
        
        for(int i=0; i<dirs.length-1; i++) {
            
            dirsPath += dirs[i]+File.separator;
            File file = new File(dirsPath);
            file.mkdir();
            
            try {
                
                file.createNewFile();
            }
            catch (IOException ex) {
                
                ex.printStackTrace();
            }
        }
    }
    
    
    private boolean convertChunksToFile() {
        
        if(header == null) {
            
            System.out.println("CANNOT BUILD FILE WHEN FILE NOT INITIALIZED");
            return false;
        }
        
        for(int i=0; i<header.getChunksNumber(); i++)
        try {
            
            // Every slot up to the header's count must hold a chunk with this file's name and its
            // own index as ordinal. The first failure aborts the rebuild.
            if(chunks[i] == null)
                throw new Exception("MISSING CHUNK "+ i);
            
            if(!chunks[i].getFilename().equals(header.getFilename()))
                throw new Exception("FOREIGN CHUNK "+ i);
            
            if(chunks[i].getOrdinal() != i)
                throw new Exception("CHUNK IN WRONG ORDER "+ i);
        }
        catch(Exception ex) {
            
            ex.printStackTrace();
            return false;
        }
        
        byte[]        fileInBytes = new byte[(int) header.getSizeInBytes()];
        int           chunkOrdinal = 0;
        int           chunkPointer = 0;
            
        // Bytes are copied in 1024-byte strides without consulting chunksSizes. Copying stops at
        // sizeInBytes, which drops the zero padding of the last chunk.
        for(int i=0; i<header.getSizeInBytes(); i++) {
                
            if(chunkPointer>=maxChunkSize) {
                    
                chunkOrdinal++;
                chunkPointer = 0;
            }
            
            fileInBytes[i] = chunks[chunkOrdinal].getBytes()[chunkPointer++];
        }
            
        this.fileInBytes = fileInBytes;
        return true;
    }
}
