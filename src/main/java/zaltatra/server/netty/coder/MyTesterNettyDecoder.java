package zaltatra.server.netty.coder;

import zaltatra.server.netty.msg.MytesterNettyMessageHead;
import zaltatra.utils.NumberUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class MyTesterNettyDecoder extends ByteToMessageDecoder {

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
		try {
			if (in.readableBytes() >= 40) {
				in.markReaderIndex();  //先标记ByteBuf原先的readerIndex
				in.readInt();
				int cmd = NumberUtils.bswap32(in.readInt());  //再读后面4个字节拿到需要的数据
				int dataLength = NumberUtils.bswap32(in.readInt());
				if (dataLength < 0) {
					ctx.close();
					return;
				}

				in.readBytes(2);
				in.readBytes(2);
				in.readBytes(16);
				in.readBytes(8);
				if (in.readableBytes() < dataLength) {
					in.resetReaderIndex();  //不够一个消息，等待下一次消息来， 先恢复之前的ByteBuf的readerIndex
					return;
				}

				byte[] data = new byte[dataLength]; 
				in.readBytes(data);
				
				MytesterNettyMessageHead msgHead = new MytesterNettyMessageHead(cmd, dataLength, data);
				out.add(msgHead);
			}
		} catch (Exception e) {
			System.out.println("MyTesterNettyDecoder throws exception, the detail message is " + e.getMessage());
		}
	}

}
