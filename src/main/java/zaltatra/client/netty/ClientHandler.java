package zaltatra.client.netty;

import android.util.Log;

import com.elvono.internet.inteface.DownCallBack;
import com.elvono.internet.inteface.UpCallBack;

import zaltatra.server.netty.config.MyTesterNettyConfig;
import zaltatra.server.netty.loop.ExecutorUtils;
import zaltatra.server.netty.msg.MytesterNettyMessageHead;
import zaltatra.utils.NumberUtils;
import zaltatra.utils.SocketUtil;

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

    private ByteBuf clientMessage;

    private long value=0;
    private long startTime=System.currentTimeMillis();
    DownCallBack downCallBack;
    UpCallBack upCallBack;
    int num=0;
    private int threadnum;
    private boolean downEnd;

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

    private void sendStart(int msgId) {
        try {
            MytesterNettyMessageHead msg = new MytesterNettyMessageHead(msgId, 0);
            byte[] b = new byte[40];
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

    @Override
    protected void messageReceived(ChannelHandlerContext ctx, MytesterNettyMessageHead msg) throws Exception {

    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        ByteBuf in = (ByteBuf) msg;
        int data = in.readableBytes();
        if (data >= 40) {
            in.markReaderIndex();
            in.readInt();
            int cmd = in.readInt();
            switch (NumberUtils.bswap32(cmd)) {
                case 66:
                    downloding(ctx, in, data);
                    int data2 = in.readableBytes();
                    Log.e("datasize2", "datasize2=" + data2);
                    break;
                case 49:
                    Log.e("上传开始...", "上传开始...");
                    uploadStart(ctx);
                    break;
                case 50:
                    uploading(ctx, in);
                    break;
                case 51:
                    Log.e("上传结束...", "上传结束...");
                    upCallBack.finish(3);
                    uploadEnd(ctx, in);
                    ctx.close();
                    break;

                case 67:
                    Log.e("下载完毕...", "下载完毕...");
                    downCallBack.finish(3);
                    ctx.close();
                    break;
            }
            ReferenceCountUtil.release(msg);
        }
    }

    private void uploading(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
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
            SocketUtil.getSubByte(content, 8, 16);
            SocketUtil.getSubByte(content, 16, 24);
            SocketUtil.getSubByte(content, 24, 32);

            long currentTime=System.currentTimeMillis()-startTime;

            if (currentTime>1000*15){
                sendTag(ctx, 51);
                upCallBack.finish(1);
            }else {
                if (currentTime>1000*14){
                    sendTag(ctx, 51);
                    upCallBack.finish(2);
                }
                upCallBack.upSpeed(SocketUtil.getLong(avg)/100);
            }
        }
    }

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

            sendTag(ctx, 51);
        }
    }

    public UpCallBack getUpCallBack() {
        return upCallBack;
    }

    public void setUpCallBack(UpCallBack upCallBack) {
        this.upCallBack = upCallBack;
    }

    private void uploadStart(ChannelHandlerContext ctx) throws Exception {
        sendTag(ctx, 50);
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long time=11000;
                long startTime = System.currentTimeMillis();
                long currentTime = System.currentTimeMillis() - startTime;
                String content = MyTesterNettyConfig.getMessage();
                while (currentTime <= time) {
                    try {
                        if (ctx.channel().isActive()) {
                            sendData(ctx, content);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ctx.close();
                    }
                    currentTime = System.currentTimeMillis() - startTime;
                }
                try {
                    sendTag(ctx, 51);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendData(ChannelHandlerContext ctx, String content) throws Exception {
        ChannelFuture cf = sendData(ctx, 50, content);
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

    private void downloding(ChannelHandlerContext ctx, ByteBuf in, int size) throws Exception {
        long currentTime = System.currentTimeMillis() - startTime;

        if (currentTime <= 1000*15){

            int dataLength = in.readInt();
            dataLength= NumberUtils.bswap32(dataLength);
            System.out.println("当前读到字节:" + String.valueOf(dataLength+40));
            value=dataLength+40;
            num++;
            downCallBack.downSpeed(value,threadnum,size);
            if (currentTime>1000*14.6 && !downEnd){
                downEnd = true;
                Log.e("走过了","走过11111111"+currentTime);
                downCallBack.finish(1);
                sendTag(ctx, 67);
            }
        }else if (!downEnd){
            downEnd = true;
            Log.e("走过了","走过了"+currentTime);
            downCallBack.finish(2);
            sendTag(ctx, 67);
        }
    }

    public DownCallBack getDownCallBack() {
        return downCallBack;
    }

    public void setDownCallBack(DownCallBack downCallBack) {
        this.downCallBack = downCallBack;
    }


    private ChannelFuture sendData(ChannelHandlerContext ctx, int msgId, String content) throws Exception {
        MytesterNettyMessageHead msg = new MytesterNettyMessageHead(msgId, 0);
        byte[] c = content.getBytes();
        byte[] b = new byte[c.length + 40];
        SocketUtil.int2byte(msg.getMagicNum(), b, 0);
        SocketUtil.int2byte(msg.getMsgId(), b, 4);
        SocketUtil.int2byte(c.length, b, 8);
        SocketUtil.string2byte(msg.getPriority(), b, 12);
        SocketUtil.string2byte(msg.getMsgSendSeq(), b, 14);
        SocketUtil.string2byte(msg.getWebProbIdentify(), b, 16);
        SocketUtil.string2byte(msg.getRequestIdentifyUsingInClient(), b, 32);
        SocketUtil.string2byte(content, b, 40);
        clientMessage = Unpooled.buffer(b.length);
        clientMessage.writeBytes(b);
        return ctx.writeAndFlush(clientMessage);
    }

    private void sendTag(ChannelHandlerContext ctx, int msgId) throws Exception {
        MytesterNettyMessageHead msg = new MytesterNettyMessageHead(msgId, 0);
        byte[] b = new byte[40];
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
