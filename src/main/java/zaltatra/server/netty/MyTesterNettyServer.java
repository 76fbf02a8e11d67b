/*
 * Runs the speed-test server. start reads the address from the properties, builds a Netty server
 * on two NIO event-loop groups and returns as soon as the port is bound; stop undoes it. main
 * chains the two and holds its thread until the listening channel closes. The three fields are set
 * only by a successful start, which stop relies on.
 */
package zaltatra.server.netty;

import zaltatra.server.netty.coder.MyTesterNettyDecoder;
import zaltatra.server.netty.coder.MyTesterNettyEncoder;
import zaltatra.server.netty.load.MyTesterNettyFileLoad;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

/**
 * 测速服务端：地址和端口取自 /netty_socket.properties，每个连接的管道为 decoder → encoder → handler。
 */
public class MyTesterNettyServer {

	/**
	 * A single thread accepts connections on the one listening socket and hands each of them to
	 * workerGroup.
	 */
	private EventLoopGroup bossGroup;

	/**
	 * Uses the default thread count and runs the pipeline of every accepted connection.
	 */
	private EventLoopGroup workerGroup;

	/**
	 * The bound listening channel: main waits on its close future, and stop closes it.
	 */
	private Channel channel;

	public static void main(String[] args) throws Exception {
		MyTesterNettyServer server = start();
		System.out.println("MyTesterNettyServer listening on " + server.channel.localAddress());
		try {
			// Blocks until something closes the listening channel; the finally block then releases
			// both groups.
			server.channel.closeFuture().sync();
		} finally {
			server.stop();
		}
	}

	/**
	 * 绑定端口后立即返回。
	 */
	public static MyTesterNettyServer start() {
		String host = MyTesterNettyFileLoad.getStringValueFromProp(MyTesterNettyFileLoad.NETTY_PROP_SOCKET_FILE, MyTesterNettyFileLoad.NETTY_SOCKET_ADDRESS);
		int port = MyTesterNettyFileLoad.getIntegerValueFromProp(MyTesterNettyFileLoad.NETTY_PROP_SOCKET_FILE, MyTesterNettyFileLoad.NETTY_SOCKET_PORT);
		MyTesterNettyServer server = new MyTesterNettyServer();
		server.bossGroup = new NioEventLoopGroup(1);
		server.workerGroup = new NioEventLoopGroup();
		try {
			ServerBootstrap b = new ServerBootstrap();
			b.group(server.bossGroup, server.workerGroup)
					.channel(NioServerSocketChannel.class)
					.childHandler(new ChannelInitializer<SocketChannel>() {
						@Override
						protected void initChannel(SocketChannel ch) throws Exception {
							// Order matters. Inbound frames pass the decoder before the handler,
							// while the handler's writes travel back toward the head, so they pass
							// the encoder only because it sits before the handler.
							ch.pipeline().addLast(new MyTesterNettyDecoder(), new MyTesterNettyEncoder(), new MyTesterNettyServerHandler());
						}
					});
			// syncUninterruptibly rethrows a bind failure, such as a port already in use, which
			// lands in the catch below.
			server.channel = b.bind(host, port).syncUninterruptibly().channel();
		} catch (Exception e) {
			// Shuts both groups down so a failed start leaves no threads behind, then rethrows to
			// the caller.
			server.bossGroup.shutdownGracefully();
			server.workerGroup.shutdownGracefully();
			throw e;
		}
		return server;
	}

	/**
	 * 关闭监听端口并停止线程组。
	 */
	public void stop() {
		// Closes the listener first so no new connections arrive, then stops the groups. Waiting
		// on the worker shutdown and the boss termination makes stop return only after both have
		// finished.
		channel.close().syncUninterruptibly();
		bossGroup.shutdownGracefully();
		workerGroup.shutdownGracefully().syncUninterruptibly();
		bossGroup.terminationFuture().syncUninterruptibly();
	}

}
