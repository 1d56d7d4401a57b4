/*
 * Sends queued objects one at a time, oldest first, through a KryoNet connection's sendTCP from a
 * thread running run(). The loop sends only while connected and idle, polls without sleeping while
 * connected and sleeps a second while not. After deleteAfterSendingAllObjects sets the volatile
 * flag, run returns once the queue is empty. The object's monitor guards the list, so other
 * threads may add while the loop drains it.
 */
package net;

import com.esotericsoftware.kryonet.Connection;

import java.util.LinkedList;

public class SendingQueue implements Runnable {

    public synchronized int getSize() {
        return objects.size();
    }

    private final Connection connection;
    private final LinkedList<Object> objects;

    @Override
    public void run() {
        while (true) {
            if (expirationState && getSize() == 0) {
                return;
            }
            if (connection.isConnected()) {
                if (getSize() > 0 && connection.isIdle()) {
                    tryToSendObject();
                }
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    public SendingQueue(Connection connection) {
        objects = new LinkedList<>();
        this.connection = connection;
    }

    public synchronized void addObject(Object obj) {
        objects.add(obj);
    }

    public void addObjects(Object[] objs) {
        for (Object obj : objs) {
            addObject(obj);
        }
    }

    public synchronized boolean isInQueue(Object obj) {
        return objects.contains(obj);
    }

    private synchronized void tryToSendObject() {
        Object obj = objects.getFirst();
        connection.sendTCP(obj);
        System.out.println("[SENDING QUEUE]: Object send-> " + obj.getClass().getName());
        // Removes the first equal element, the head just sent.
        objects.remove(obj);
    }

    private volatile boolean expirationState = false;

    public void deleteAfterSendingAllObjects() {
        expirationState = true;
    }
}
