/*
 * A message pairing a Type with a free-form meta string. setData assigns both together, and
 * toString joins them with a tab. The types name the steps of a client update exchange.
 */
package net.torrorio;

public class Request {
    
    
    public enum Type {
        
        IS_THIS_CLIENT_UPDATABLE,
        DOWNLOAD_UPDATE,
        CLIENT_NOT_UPDATABLE,
        CLIENT_UPDATABLE
    }
    
    private String meta;
    
    private Type type;

    public String getMeta() {
        return meta;
    }

    public Type getType() {
        return type;
    }
    
    public void setData(Type t,String msg) {
        
        meta = msg;
        type = t;
    }
    
    @Override
    public String toString() {
        
        return type +"\t"+meta;
    }
}
