/*
 * Splits the inbound byte stream into frames of a 40-byte header followed by a body, and emits one
 * MytesterNettyMessageHead for each complete frame. When a frame is incomplete, the reader index
 * is rewound so that ByteToMessageDecoder calls again once more bytes arrive.
 */
package zaltatra.server.netty.coder;

import zaltatra.server.netty.config.MyTesterNettyConfig;
import zaltatra.server.netty.msg.MytesterNettyMessageHead;
import zaltatra.utils.NumberUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class MyTesterNettyDecoder extends ByteToMessageDecoder {

	private static final int MAX_BODY_LENGTH = 64 * 1024;  //客户端的消息体至多是约 1 KB 的测速报文

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		try {
			if (in.readableBytes() >= MyTesterNettyConfig.HEAD_LENGTH) {
				in.markReaderIndex();  //先标记ByteBuf原先的readerIndex
				// Skips the 4-byte field the encoder fills from getMagicNum, without checking its
				// value.
				in.readInt();
				int cmd = NumberUtils.bswap32(in.readInt());  //再读后面4个字节拿到需要的数据
				int dataLength = NumberUtils.bswap32(in.readInt());
				// A negative length or one above 65536 closes the connection before the body array
				// is allocated.
				if (dataLength < 0 || dataLength > MAX_BODY_LENGTH) {
					ctx.close();
					return;
				}

				// 2 + 2 + 16 + 8 = 28 skipped bytes, plus the 12 bytes already read, make up the
				// 40-byte HEAD_LENGTH.
				in.skipBytes(2);
				in.skipBytes(2);
				in.skipBytes(16);
				in.skipBytes(8);
				// Example: with dataLength 100 and only 60 bytes left, nothing is emitted and the
				// header is read again later.
				if (in.readableBytes() < dataLength) {
					in.resetReaderIndex();  //不够一个消息，等待下一次消息来， 先恢复之前的ByteBuf的readerIndex
					return;
				}

				byte[] data = new byte[dataLength]; 
				in.readBytes(data);
				
				out.add(new MytesterNettyMessageHead(cmd, dataLength, data));
			}
		} catch (Exception e) {
			System.out.println("MyTesterNettyDecoder throws exception, the detail message is " + e.getMessage());
		}
	}

}
