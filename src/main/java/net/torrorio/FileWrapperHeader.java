/*
 * Describes a file ahead of its chunks: chunk count, per-chunk sizes, name, path and total size.
 * The receiver sizes its chunk array from the count, trims padding by the total size and writes to
 * the path. The sender may replace that path with a destination path.
 */
package net.torrorio;

public class FileWrapperHeader {
    
    private int chunksNumber;
    private int[] chunksSizes;
    private String filename;
    private String filepath;
    private long sizeInBytes;
    
    public int getChunksNumber() {
        return chunksNumber;
    }
    public int[] getChunksSizes() {
        return chunksSizes;
    }
    public String getFilename() {
        return filename;
    }
    public String getFilepath() {
        return filepath;
    }
    public long getSizeInBytes() {
        return sizeInBytes;
    }
    public void setChunksNumber(int chunksNumber) {
        this.chunksNumber = chunksNumber;
    }
    public void setChunksSizes(int[] chunksSizes) {
        this.chunksSizes = chunksSizes;
    }
    public void setFilename(String filename) {
        this.filename = filename;
    }
    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }
    public void setSizeInBytes(long sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }
}
