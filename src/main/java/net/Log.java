/*
 * One serializable log entry: initialize stores the header and message and stamps the current
 * epoch millis, the user from Bundles and a random UUID string as id. Fields stay null or 0 until
 * then, and a second call restamps them all.
 */
package net;

import java.io.Serializable;
import java.util.UUID;

import misc.Bundles;
import misc.Utils;

public class Log implements Serializable{
    private String header;
    private String id;
    private String message;
    private long time;
    private String user;

    public String getHeader() {
        return header;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }

    public String getUser() {
        return user;
    }

    public void initialize(String header, String message) {
        this.header = header;
        this.message = message;
        this.time = Utils.DateManager.getCurrentDateTimeInMilis();
        this.user = Bundles.getUser();
        this.id = UUID.randomUUID().toString();
    }

    @Override
    public String toString() {
        // The time appears as raw epoch millis.
        return user + ":" + time + ":\t" + header + "\t" + message + "\t";
    }
}
