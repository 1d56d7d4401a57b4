/*
 * Holds one slice of a file for transfer: its bytes, the file name that routes it to the
 * receiver's matching wrapper, its position among the file's chunks, and whether it ends the file.
 */
package net.torrorio;

public class Chunk {

    private byte[] bytes;
    private String filename;
    private boolean last;
    private int ordinal;
    
    public byte[] getBytes() {
        return bytes;
    }
    public String getFilename() {
        return filename;
    }
    public int getOrdinal() {
        return ordinal;
    }
    public boolean isLast() {
        return last;
    }
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
    public void setFilename(String filename) {
        this.filename = filename;
    }
    /**
     * The flag can only be set, never cleared; a new Chunk starts as not last.
     */
    public void tagAsLast() {
        last = true;
    }
    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }
    
    @Override
     public String toString() {
        return filename + "\t" + ordinal;
    }
}
