/*
 * Drives one speed-test connection. The four-argument constructor prepares a start header for the
 * chosen command, channelActive sends it, and channelRead dispatches each incoming frame on its
 * command id. Download frames are reported to DownCallBack with their size until a time window
 * measured from construction closes. Upload replies carry statistics that are forwarded to
 * UpCallBack while a background task keeps writing data. Every outgoing message uses the same
 * header layout and is stored in clientMessage just before it is written; end commands from the
 * server report finish(3) and close the channel.
 */
package zaltatra.client.netty;

import android.util.Log;

import com.elvono.internet.inteface.DownCallBack;
import com.elvono.internet.inteface.UpCallBack;
import com.elvono.internet.utls.SocketUtil;

import zaltatra.server.netty.config.MyTesterNettyConfig;
import zaltatra.server.netty.loop.ExecutorUtils;
import zaltatra.server.netty.msg.MytesterNettyMessageHead;
import zaltatra.utils.NumberUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.ReferenceCountUtil;

import java.net.SocketAddress;

public class ClientHandler extends SimpleChannelInboundHandler<MytesterNettyMessageHead> {

    /**
     * Holds the most recently built outgoing buffer; channelActive relies on it still being the
     * start header built by the constructor.
     */
    private ByteBuf clientMessage;

    private long frameLength=0;
    /**
     * Start of both time windows, set when the handler is created rather than when the channel
     * connects, so connection delay counts against the test.
     */
    private long startTime=System.currentTimeMillis();
    DownCallBack downCallBack;
    UpCallBack upCallBack;
    int frameCount=0;
    private int threadnum;
    /**
     * Set once the download end has been reported, so downloading sends finish and the end tag at
     * most once.
     */
    private boolean downEnd;

    /**
     * Only this constructor sets the callbacks, the thread number and the start message; the other
     * constructors leave them unset.
     */
    public ClientHandler(int cmd, DownCallBack downCallBack, UpCallBack upCallBack, int threadNum) {
        super();
        this.downCallBack = downCallBack;
        this.upCallBack=upCallBack;
        this.threadnum=threadNum;
        sendStart(cmd);
    }

    public ClientHandler(Class<? extends MytesterNettyMessageHead> inboundMessageType) {
        super(inboundMessageType);
    }

    public ClientHandler(Class<? extends MytesterNettyMessageHead> inboundMessageType, boolean autoRelease) {
        super(inboundMessageType, autoRelease);
    }

    public ClientHandler(boolean autoRelease) {
        super(autoRelease);
    }

    /**
     * Header offsets: magic 0, id 4, length 8, priority 12, send sequence 14, probe identity 16,
     * client request identity 32. Failures are only printed, which leaves clientMessage unset.
     */
    private void sendStart(int msgId) {
        try {
            MytesterNettyMessageHead msg = new MytesterNettyMessageHead(msgId, 0);
            byte[] b = new byte[MyTesterNettyConfig.HEAD_LENGTH];
            SocketUtil.int2byte(msg.getMagicNum(), b, 0);
            SocketUtil.int2byte(msg.getMsgId(), b, 4);
            SocketUtil.int2byte(msg.getMsgLength(), b, 8);
            SocketUtil.string2byte(msg.getPriority(), b, 12);
            SocketUtil.string2byte(msg.getMsgSendSeq(), b, 14);
            SocketUtil.string2byte(msg.getWebProbIdentify(), b, 16);
            SocketUtil.string2byte(msg.getRequestIdentifyUsingInClient(), b, 32);
            clientMessage = Unpooled.buffer(b.length);
            clientMessage.writeBytes(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not reached here, because channelRead is overridden without calling the superclass and
     * handles frames as a raw ByteBuf.
     */
    @Override
    protected void messageReceived(ChannelHandlerContext ctx, MytesterNettyMessageHead msg) throws Exception {

    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        ByteBuf in = (ByteBuf) msg;
        int readable = in.readableBytes();
        // Buffers shorter than one header are not dispatched.
        if (readable >= MyTesterNettyConfig.HEAD_LENGTH) {
            // The mark lets the upload parsers rewind to the start of the frame.
            in.markReaderIndex();
            // Skips the magic number.
            in.readInt();
            int cmd = in.readInt();
            // The command is byte-swapped before comparison, in the same way as the length field,
            // which the client's frame decoder reads as little-endian.
            switch (NumberUtils.bswap32(cmd)) {
                case MyTesterNettyConfig.CONFIG_DOWNLOADING:
                    downloading(ctx, in, readable);
                    Log.e("datasize2", "datasize2=" + in.readableBytes());
                    break;
                case MyTesterNettyConfig.CONFIG_UPLOAD_START:
                    Log.e("上传开始...", "上传开始...");
                    uploadStart(ctx);
                    break;
                case MyTesterNettyConfig.CONFIG_UPLOADING:
                    uploading(ctx, in);
                    break;
                case MyTesterNettyConfig.CONFIG_UPLOAD_END:
                    Log.e("上传结束...", "上传结束...");
                    // Reports finish(3) before parsing the statistics and echoing the end tag,
                    // then closes.
                    upCallBack.finish(3);
                    uploadEnd(ctx, in);
                    ctx.close();
                    break;

                case MyTesterNettyConfig.CONFIG_DOWNLOAD_END:
                    Log.e("下载完毕...", "下载完毕...");
                    downCallBack.finish(3);
                    ctx.close();
                    break;
            }
            ReferenceCountUtil.release(msg);
        }
    }

    private void uploading(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        // Length field at offset 8, byte-swapped like the command.
        int dataLength = NumberUtils.bswap32(in.readInt());
        if (dataLength < 0) {
            ctx.close();
        }
        // Skips the rest of the header, 2+2+16+8 = 28 bytes, which brings the reader to offset 40
        // after the 12 bytes already read.
        in.skipBytes(2);
        in.skipBytes(2);
        in.skipBytes(16);
        in.skipBytes(8);
        // An incomplete payload rewinds to the mark set in channelRead, and nothing is reported.
        if (in.readableBytes() < dataLength) {
            in.resetReaderIndex();
        } else {
            byte[] content = new byte[dataLength];
            in.readBytes(content);
            // Only the first of the four 8-byte values is used here.
            byte[] avg = SocketUtil.getSubByte(content, 0, 8);
            SocketUtil.getSubByte(content, 8, 16);
            SocketUtil.getSubByte(content, 16, 24);
            SocketUtil.getSubByte(content, 24, 32);

            long elapsed=System.currentTimeMillis()-startTime;

            // Past 15 s it sends the end tag and reports finish(1) with no speed. Between 14 and
            // 15 s, for example at 14500 ms, it sends the end tag, reports finish(2) and still
            // reports the speed.
            if (elapsed>1000*15){
                sendTag(ctx, MyTesterNettyConfig.CONFIG_UPLOAD_END);
                upCallBack.finish(1);
            }else {
                if (elapsed>1000*14){
                    sendTag(ctx, MyTesterNettyConfig.CONFIG_UPLOAD_END);
                    upCallBack.finish(2);
                }
                upCallBack.upSpeed(SocketUtil.getLong(avg)/100);
            }
        }
    }

    /**
     * Parses the frame like uploading; the payload holds average, maximum and minimum at offsets
     * 0, 8 and 16, which are only logged before the end tag is echoed back.
     */
    private void uploadEnd(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        int dataLength = NumberUtils.bswap32(in.readInt());
        if (dataLength < 0) {
            ctx.close();
        }
        in.skipBytes(2);
        in.skipBytes(2);
        in.skipBytes(16);
        in.skipBytes(8);
        if (in.readableBytes() < dataLength) {
            in.resetReaderIndex();
        } else {
            byte[] content = new byte[dataLength];
            in.readBytes(content);
            byte[] avg = SocketUtil.getSubByte(content, 0, 8);
            byte[] max = SocketUtil.getSubByte(content, 8, 16);
            byte[] min = SocketUtil.getSubByte(content, 16, 24);
            Log.e("上传结束...", "最大值:" + SocketUtil.getLong(max)
                    + "   最小值:" + SocketUtil.getLong(min)
                    + " 平均值:" + SocketUtil.getLong(avg));

            sendTag(ctx, MyTesterNettyConfig.CONFIG_UPLOAD_END);
        }
    }

    public UpCallBack getUpCallBack() {
        return upCallBack;
    }

    public void setUpCallBack(UpCallBack upCallBack) {
        this.upCallBack = upCallBack;
    }

    /**
     * Answers the server's upload start with an UPLOADING tag, then hands the data writing to
     * ExecutorUtils, so the event loop keeps reading replies meanwhile.
     */
    private void uploadStart(ChannelHandlerContext ctx) throws Exception {
        sendTag(ctx, MyTesterNettyConfig.CONFIG_UPLOADING);
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Sends for 11 s measured from when the task starts, writing the same payload back
                // to back without waiting for earlier writes; the end tag follows once the loop
                // exits.
                long duration=11000;
                long startTime = System.currentTimeMillis();
                long elapsed = System.currentTimeMillis() - startTime;
                String content = MyTesterNettyConfig.getMessage();
                while (elapsed <= duration) {
                    try {
                        if (ctx.channel().isActive()) {
                            sendData(ctx, content);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ctx.close();
                    }
                    elapsed = System.currentTimeMillis() - startTime;
                }
                try {
                    sendTag(ctx, MyTesterNettyConfig.CONFIG_UPLOAD_END);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A failed write closes the channel and reports finish(0); the listener runs when the write
     * completes, not when sendData returns.
     */
    private void sendData(ChannelHandlerContext ctx, String content) throws Exception {
        ChannelFuture cf = sendData(ctx, MyTesterNettyConfig.CONFIG_UPLOADING, content);
        cf.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                if (!future.isSuccess()) {
                    close(ctx);
                    upCallBack.finish(0);
                }
            }
        });
    }

    public void close(ChannelHandlerContext ctx) {
        ctx.close();
    }

    /**
     * Counts each download frame while within 15 s of construction. It passes the frame size
     * (payload length plus HEAD_LENGTH), the thread number and the readable size of the whole
     * frame.
     */
    private void downloading(ChannelHandlerContext ctx, ByteBuf in, int size) throws Exception {
        long elapsed = System.currentTimeMillis() - startTime;

        if (elapsed <= 1000*15){

            int dataLength = NumberUtils.bswap32(in.readInt());
            System.out.println("当前读到字节:" + (dataLength+MyTesterNettyConfig.HEAD_LENGTH));
            frameLength=dataLength+MyTesterNettyConfig.HEAD_LENGTH;
            frameCount++;
            downCallBack.downSpeed(frameLength,threadnum,size);
            // The first frame after 14.6 s reports finish(1) and asks the server to stop; for
            // example, a frame at 14700 ms is counted, then finish(1) and the end tag are sent
            // once.
            if (elapsed>1000*14.6 && !downEnd){
                downEnd = true;
                Log.e("走过了","走过11111111"+elapsed);
                downCallBack.finish(1);
                sendTag(ctx, MyTesterNettyConfig.CONFIG_DOWNLOAD_END);
            }
        }else if (!downEnd){
            downEnd = true;
            Log.e("走过了","走过了"+elapsed);
            downCallBack.finish(2);
            sendTag(ctx, MyTesterNettyConfig.CONFIG_DOWNLOAD_END);
        }
    }

    public DownCallBack getDownCallBack() {
        return downCallBack;
    }

    public void setDownCallBack(DownCallBack downCallBack) {
        this.downCallBack = downCallBack;
    }


    /**
     * The length field is the byte count of content in the platform default charset, and the
     * payload is copied in after the header.
     */
    private ChannelFuture sendData(ChannelHandlerContext ctx, int msgId, String content) throws Exception {
        MytesterNettyMessageHead msg = new MytesterNettyMessageHead(msgId, 0);
        byte[] c = content.getBytes();
        byte[] b = new byte[c.length + MyTesterNettyConfig.HEAD_LENGTH];
        SocketUtil.int2byte(msg.getMagicNum(), b, 0);
        SocketUtil.int2byte(msg.getMsgId(), b, 4);
        SocketUtil.int2byte(c.length, b, 8);
        SocketUtil.string2byte(msg.getPriority(), b, 12);
        SocketUtil.string2byte(msg.getMsgSendSeq(), b, 14);
        SocketUtil.string2byte(msg.getWebProbIdentify(), b, 16);
        SocketUtil.string2byte(msg.getRequestIdentifyUsingInClient(), b, 32);
        SocketUtil.string2byte(content, b, MyTesterNettyConfig.HEAD_LENGTH);
        clientMessage = Unpooled.buffer(b.length);
        clientMessage.writeBytes(b);
        return ctx.writeAndFlush(clientMessage);
    }

    /**
     * Uses the same header as sendStart but writes it immediately, and the write result is not
     * observed.
     */
    private void sendTag(ChannelHandlerContext ctx, int msgId) throws Exception {
        MytesterNettyMessageHead msg = new MytesterNettyMessageHead(msgId, 0);
        byte[] b = new byte[MyTesterNettyConfig.HEAD_LENGTH];
        SocketUtil.int2byte(msg.getMagicNum(), b, 0);
        SocketUtil.int2byte(msg.getMsgId(), b, 4);
        SocketUtil.int2byte(msg.getMsgLength(), b, 8);
        SocketUtil.string2byte(msg.getPriority(), b, 12);
        SocketUtil.string2byte(msg.getMsgSendSeq(), b, 14);
        SocketUtil.string2byte(msg.getWebProbIdentify(), b, 16);
        SocketUtil.string2byte(msg.getRequestIdentifyUsingInClient(), b, 32);

        clientMessage = Unpooled.buffer(b.length);
        clientMessage.writeBytes(b);
        ctx.writeAndFlush(clientMessage);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Sends the start header built in the constructor as soon as the connection is up.
        ctx.writeAndFlush(clientMessage);
        System.out.println("client channelActive...");
    }

    @Override
    public void connect(ChannelHandlerContext ctx, SocketAddress remoteAddress, SocketAddress localAddress, ChannelPromise promise) throws Exception {
        super.connect(ctx, remoteAddress, localAddress, promise);
        System.out.println("client connect...");
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
    }


}
