// Stand-in for the maker's keep-alive daemon SDK (com.cs.bd.daemon): the thread that starts the daemon.
package com.cs.bd.daemon;

public class a_2$1 extends Thread {
    private final a_2 client;

    public a_2$1(a_2 client) {
        super("daemon-start");
        this.client = client;
    }

    @Override
    public void run() {
        try {
            client.startPersistent();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
