package zaltatra.client.netty;

import zaltatra.server.netty.load.MyTesterNettyFileLoad;

public class MyTesterNettySocketClient {

    public static void main(String[] args) {
        String host = MyTesterNettyFileLoad.getStringValueFromProp("/netty_socket.properties", "netty_socket_address");
        int port = MyTesterNettyFileLoad.getIntegerValueFromProp("/netty_socket.properties", "netty_socket_port");
    }
}
