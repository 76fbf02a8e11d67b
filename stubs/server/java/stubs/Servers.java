package stubs;

import zaltatra.server.netty.MyTesterNettyServer;

/**
 * Starts the servers the app talks to, on loopback: the backend's stand-in (Backend, ports 8880
 * and 8080), the web sites' stand-in (WebSite, HTTPS on port 443) and the speed-test server of the
 * tree (MyTesterNettyServer, port 10000).
 */
public class Servers {
    public final Backend backend;
    public final WebSite webSite;
    public final MyTesterNettyServer speedTest;

    Servers() throws Exception {
        backend = Backend.start();
        webSite = new WebSite();
        speedTest = MyTesterNettyServer.start();
    }

    public static Servers start() throws Exception {
        return new Servers();
    }

    public void stop() {
        speedTest.stop();
        webSite.stop();
        backend.stop();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Servers on 127.0.0.1: backend 8880 and 8080, web sites 443, speed test 10000. Ctrl-C stops them.");
        Thread.currentThread().join();
    }
}
