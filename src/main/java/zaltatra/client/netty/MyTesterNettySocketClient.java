/*
 * Command-line entry point that reads host and port from the socket properties file and opens one
 * connection. The connection's pipeline frames replies and feeds a ClientHandler. It blocks until
 * that channel closes, then prints the totals gathered by Report. The event loop group is shut
 * down even if connecting fails.
 */
package zaltatra.client.netty;

import com.elvono.internet.inteface.DownCallBack;
import com.elvono.internet.inteface.UpCallBack;

import zaltatra.server.netty.config.MyTesterNettyConfig;
import zaltatra.server.netty.load.MyTesterNettyFileLoad;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.nio.ByteOrder;
import java.util.Set;
import java.util.TreeSet;

/**
 * 测速客户端：一次下载测试（参数 "up" 时为上传测试）。每个回复按 40 字节消息头分帧（长度在第 8 字节，小端）后交给
 * ClientHandler，连接关闭后打印它回调报告的结果。
 */
public class MyTesterNettySocketClient {

    public static void main(String[] args) throws Exception {
        String host = MyTesterNettyFileLoad.getStringValueFromProp(MyTesterNettyFileLoad.NETTY_PROP_SOCKET_FILE, MyTesterNettyFileLoad.NETTY_SOCKET_ADDRESS);
        int port = MyTesterNettyFileLoad.getIntegerValueFromProp(MyTesterNettyFileLoad.NETTY_PROP_SOCKET_FILE, MyTesterNettyFileLoad.NETTY_SOCKET_PORT);
        // Any first argument other than "up", or no argument, runs the download test.
        final boolean up = args.length > 0 && "up".equals(args[0]);
        final Report report = new Report();
        long start = System.currentTimeMillis();
        EventLoopGroup group = new NioEventLoopGroup();
        try {
            Bootstrap b = new Bootstrap();
            b.group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) throws Exception {
                    // Frame size is 8 + 4 + length + 28, i.e. payload length plus 40; for example,
                    // a length of 1000 gives a 1040-byte frame, passed on with its header intact
                    // since nothing is stripped. One Report serves as both callbacks, with thread
                    // number 0.
                    ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(ByteOrder.LITTLE_ENDIAN, Integer.MAX_VALUE, 8, 4, 28, 0, true),
                            new ClientHandler(up ? MyTesterNettyConfig.CONFIG_UPLOAD_START : MyTesterNettyConfig.CONFIG_DOWNLOAD_START, report, report, 0));
                }
            });
            // Blocks until connected and then until the handler closes the channel, for example
            // after the server's end command.
            b.connect(host, port).sync().channel().closeFuture().sync();
        } finally {
            group.shutdownGracefully();
        }
        long ms = System.currentTimeMillis() - start;
        if (up) {
            System.out.println("upload: " + report.reports + " reports, speed sum " + report.speeds + " in " + ms + " ms, finish " + report.finish);
        } else {
            // Integer arithmetic; for example, 2048000 bytes in 2000 ms gives 2048000000 / 1024 =
            // 2000000, then / 2000 = 1000 KB/s.
            System.out.println("download: " + report.frames + " frames, " + report.bytes + " bytes in " + ms + " ms = "
                    + report.bytes * 1000 / 1024 / ms + " KB/s, finish " + report.finish);
        }
    }

    /**
     * ClientHandler 的回调：下载每帧报告 len+40，上传每个 0x32 回复报告其第一个 long/100；finish 报告过的编号
     * （3 = 收到服务端的结束回复，0 = 有数据帧没发出去）。
     */
    static class Report implements DownCallBack, UpCallBack {
        /**
         * Counts and sums fed by the callbacks; bytes includes the 40-byte header of every frame.
         */
        long frames, bytes, reports, speeds;
        /**
         * TreeSet keeps each finish code once, in ascending order, for printing.
         */
        Set<Integer> finish = new TreeSet<Integer>();

        @Override
        public void downSpeed(long speed, int threadnum, int size) {
            frames++;
            bytes += speed;
        }

        @Override
        public void upSpeed(long speed) {
            reports++;
            speeds += speed;
        }

        @Override
        public void values(String values, long time) {
        }

        @Override
        public void finish(int number) {
            finish.add(number);
        }
    }
}
