/*
 * A serializable envelope of a head, an optional body and a Type tag. All three stay null until an
 * initialize overload sets them; the two-argument form sets body to null.
 */
package net;

import java.io.Serializable;

public class NetCourier implements Serializable{

    private String head, body;
    private Type type;

    public static enum Type {

        request,
        respond,
        hashcode,
        requestFile,
        info,
        message,
        exception
    };

    public Type getType() {
        return type;
    }

    public String getHead() {
        return head;
    }

    public String getBody() {
        return body;
    }

    public void initialize(String head, String body, Type type) {
        this.head = head;
        this.body = body;
        this.type = type;
    }

    public void initialize(String head, Type type) {
        this.head = head;
        this.body = null;
        this.type = type;
    }

    @Override
    public String toString() {
        return "NetCourier,\t type: " + type + ",\t head: " + head + ",\t body: " + body;
    }
}
