/*
 * Serves one client's speed test over decoded frames. Downloads are pushed as fast as the channel
 * accepts them. Uploads are measured by counting the bytes of every frame received, and the
 * figures accumulate in received, total, count, max and min before going back in 32-byte reports.
 * Netty runs all callbacks for one channel on that channel's event loop, so these fields are not
 * locked.
 */
package zaltatra.server.netty;

import zaltatra.server.netty.config.MyTesterNettyConfig;
import zaltatra.server.netty.msg.MytesterNettyMessageHead;
import com.elvono.internet.utls.SocketUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * 每个连接一个实例。0x41 开始下发 0x42 数据，0x43 停止；0x31 应答 0x31；0x32 每 REPORT_INTERVAL 毫秒至多应答一次上次应答以来收到的字节数；
 * 0x33 应答平均/最大/最小值。
 */
public class MyTesterNettyServerHandler extends SimpleChannelInboundHandler<MytesterNettyMessageHead> {

	/**
	 * The payload of every download frame, built once from the configured message with the
	 * platform's default charset and shared by all connections.
	 */
	private static final byte[] DOWN_CONTENT = MyTesterNettyConfig.getMessage().getBytes();

	// 客户端每写一帧至多读一个应答：应答按间隔发，才不会积压
	private static final long REPORT_INTERVAL = 100;

	private boolean downloading = false;

	private boolean uploadEnd = false;

	private long received = 0;  //上次应答以来收到的字节数

	/**
	 * Starts at 0, so the first upload frame with content is reported at once.
	 */
	private long lastReport = 0;

	private long total = 0;

	/**
	 * The number of reports sent; total/count gives the average.
	 */
	private long count = 0;

	private long max = 0;

	/**
	 * Meaningful only once count > 0, because the first report overwrites it.
	 */
	private long min = 0;

	@Override
	protected void messageReceived(ChannelHandlerContext ctx, MytesterNettyMessageHead msg) throws Exception {
		// Every frame, whatever its id, adds its header and body length, so start and end frames
		// also count toward the next upload report.
		received += MyTesterNettyConfig.HEAD_LENGTH + msg.getMsgLength();
		switch (msg.getMsgId()) {
		case MyTesterNettyConfig.CONFIG_DOWNLOAD_START:
			// A repeated start while already sending is ignored, so only one write loop runs.
			if (!downloading) {
				downloading = true;
				sendDownloading(ctx);
			}
			break;
		case MyTesterNettyConfig.CONFIG_DOWNLOAD_END:
			downloading = false;
			ctx.writeAndFlush(new MytesterNettyMessageHead(MyTesterNettyConfig.CONFIG_DOWNLOAD_END, 0));
			break;
		case MyTesterNettyConfig.CONFIG_UPLOAD_START:
			ctx.writeAndFlush(new MytesterNettyMessageHead(MyTesterNettyConfig.CONFIG_UPLOAD_START, 0));
			break;
		case MyTesterNettyConfig.CONFIG_UPLOADING:
			long now = System.currentTimeMillis();
			// Empty frames never trigger a report. Within 100 ms of the last report, bytes keep
			// piling up in received.
			if (msg.getMsgLength() > 0 && now - lastReport >= REPORT_INTERVAL) {
				lastReport = now;
				// For example, reports of 4000 and then 6000 bytes: the first sets min and max to
				// 4000, the second raises max to 6000, leaving total 10000 and count 2.
				if (count == 0 || received < min) {
					min = received;
				}
				if (received > max) {
					max = received;
				}
				total += received;
				count++;
				sendReport(ctx, MyTesterNettyConfig.CONFIG_UPLOADING, received, max, min);
				// Reset after each report, so the next figure covers only the bytes received since
				// this one.
				received = 0;
			}
			break;
		case MyTesterNettyConfig.CONFIG_UPLOAD_END:
			// Only the first end frame gets the summary; later ones are dropped.
			if (!uploadEnd) {
				uploadEnd = true;
				// An integer average, 10000/2 = 5000 in the example above, or 0 when no report was
				// sent.
				sendReport(ctx, MyTesterNettyConfig.CONFIG_UPLOAD_END, count == 0 ? 0 : total / count, max, min);
			}
			break;
		}
	}

	/**
	 * 连接可写时连续写 0x42 帧，不可写时停下，等 channelWritabilityChanged 再继续。
	 */
	private void sendDownloading(ChannelHandlerContext ctx) {
		// Each write adds to the outbound buffer's pending bytes, so isWritable turns false once
		// the high water mark is passed and the loop stops. The flush then sends the batch.
		while (downloading && ctx.channel().isWritable()) {
			ctx.write(new MytesterNettyMessageHead(MyTesterNettyConfig.CONFIG_DOWNLOADING, DOWN_CONTENT.length, DOWN_CONTENT));
		}
		ctx.flush();
	}

	private void sendReport(ChannelHandlerContext ctx, int msgId, long first, long second, long third) {
		// Holds three 8-byte values at offsets 0, 8 and 16; the last 8 bytes stay zero.
		byte[] content = new byte[32];
		SocketUtil.long2byte(first, content, 0);
		SocketUtil.long2byte(second, content, 8);
		SocketUtil.long2byte(third, content, 16);
		ctx.writeAndFlush(new MytesterNettyMessageHead(msgId, content.length, content));
	}

	@Override
	public void channelWritabilityChanged(final ChannelHandlerContext ctx) throws Exception {
		// Fires when the outbound buffer drains below the low water mark, so the write loop
		// resumes where it stopped.
		if (downloading && ctx.channel().isWritable()) {
			// 放到下一轮执行，避免在 flush 里递归
			ctx.executor().execute(new Runnable() {
				@Override
				public void run() {
					sendDownloading(ctx);
				}
			});
		}
		// Passes the event on so later handlers still see it.
		ctx.fireChannelWritabilityChanged();
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		// Stops the download loop for a closed connection.
		downloading = false;
		ctx.fireChannelInactive();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// 对端关闭或重置连接属正常结束
		downloading = false;
		// Closing ends the connection; downloading was cleared just above so no write loop
		// continues.
		ctx.close();
	}

}
