/*
 * Serializes one MytesterNettyMessageHead into a frame with the decoder's layout: a 40-byte header
 * followed by the content bytes. The frame is built in a byte array and then written to the
 * outbound buffer. The header length field comes from getMsgLength and not from the content, so
 * callers must keep the two equal or the decoder will misread the frame.
 */
package zaltatra.server.netty.coder;

import zaltatra.server.netty.config.MyTesterNettyConfig;
import zaltatra.server.netty.msg.MytesterNettyMessageHead;
import com.elvono.internet.utls.SocketUtil;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class MyTesterNettyEncoder extends MessageToByteEncoder<MytesterNettyMessageHead> {

	@Override
	protected void encode(ChannelHandlerContext ctx, MytesterNettyMessageHead msg, ByteBuf out) throws Exception {
		try {
			byte[] content = msg.getContent();
			// Example: 100 bytes of content give a frame length of 140; null or empty content
			// gives a header-only frame of 40 bytes.
			int frameLength = MyTesterNettyConfig.HEAD_LENGTH;
			if (content != null && content.length > 0) {
				frameLength += content.length;
			}
			out.ensureWritable(frameLength);
			byte[] b = new byte[frameLength];
			int index = 0;
			// Header offsets: magic at 0, id at 4, length at 8, priority at 12 (2 bytes), send
			// sequence at 14 (2), probe identifier at 16 (16), request identifier at 32 (8).
			SocketUtil.int2byte(msg.getMagicNum(), b, 0);
			index += 4;
			SocketUtil.int2byte(msg.getMsgId(), b, 4);
			index += 4;
			SocketUtil.int2byte(msg.getMsgLength(), b, 8);
			index += 4;
			SocketUtil.string2byte(msg.getPriority(), b, 12);
			index += 2;
			SocketUtil.string2byte(msg.getMsgSendSeq(), b, 14);
			index += 2;
			SocketUtil.string2byte(msg.getWebProbIdentify(), b, 16);
			index += 16;
			SocketUtil.string2byte(msg.getRequestIdentifyUsingInClient(), b, 32);
			index += 8;
			// By this point index is 40, so the content starts right after the header.
			if (content != null && content.length > 0) {
				for (int i = 0; i < content.length; i++) {
					b[index + i] = content[i];
				}
			}
			if (out.isWritable()) {
				out.writeBytes(b);
			}
		} catch (Exception e) {
			System.out.println("MyTesterNettyEncoder throws exception, the detail message is " + e.getMessage());
		}
	}

}
