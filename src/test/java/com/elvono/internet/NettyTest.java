/*
 * Exercises the netty code. First the client's main runs a whole upload against the servers
 * started for the test, with its printed summary captured from System.out and parsed. Then, on
 * EmbeddedChannel, it checks the encoder and decoder round trip, the decoder's handling of an
 * oversized body length, and ClientHandler's upload and download paths, which are fed headers
 * built by the shared header helper. It also checks reading values from property files on the
 * classpath.
 */
package com.elvono.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvono.internet.inteface.DownCallBack;
import com.elvono.internet.utls.SocketUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import stubs.Servers;
import zaltatra.client.netty.ClientHandler;
import zaltatra.client.netty.MyTesterNettySocketClient;
import zaltatra.load.MyTesterFileLoad;
import zaltatra.server.netty.coder.MyTesterNettyDecoder;
import zaltatra.server.netty.coder.MyTesterNettyEncoder;
import zaltatra.server.netty.loop.ExecutorUtils;
import zaltatra.server.netty.msg.MytesterNettyMessageHead;

/**
 * The netty client's start runs an upload through the server of the tree. README:
 * how to run it. Then the codec, the client handler and the file load on plain input.
 */
@RunWith(RobolectricTestRunner.class)
public class NettyTest {

    @Test
    public void clientUploadsThroughTheServerAndGetsItsReportsAndEndReply() throws Exception {
        Servers servers = Servers.start();
        // The real System.out is kept so that it can be put back. The capture stream autoflushes,
        // so every print lands in printed before it is parsed.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true));
            MyTesterNettySocketClient.main(new String[]{"up"});
        } finally {
            // Restoring the stream and stopping the servers sit in finally, so a client failure
            // still leaves System.out and the servers as they were.
            System.setOut(out);
            servers.stop();
        }
        // The captured text is echoed to the restored stream, so the client's output still shows
        // in the test log.
        System.out.print(printed);
        // Group 1 is the report count, group 2 the speed sum, group 3 the milliseconds and group 4
        // the finish list. For example, "upload: 12 reports, speed sum 4096 in 15000 ms, finish
        // [3]" gives 12, 4096, 15000 and "3".
        Matcher m = Pattern.compile("upload: (\\d+) reports, speed sum (\\d+) in (\\d+) ms, finish \\[([0-9, ]+)\\]").matcher(printed.toString());
        // The captured output is passed as the failure message, so a mismatch shows what the
        // client actually printed.
        assertTrue(printed.toString(), m.find());
        // the server answered the data frames with 0x32 reports and the end with 0x33
        assertTrue(Long.parseLong(m.group(1)) > 0);
        assertTrue(Long.parseLong(m.group(2)) > 0);
        assertTrue(m.group(4).contains("3"));
    }

    /** A 40-byte header of the given command and body length, with no body. */
    static ByteBuf header(int cmd, int length) {
        // Only two fields are set. The command is written at offset 4 and the body length at
        // offset 8, and the other bytes stay zero. No body follows, even when length is non-zero.
        byte[] b = new byte[40];
        SocketUtil.int2byte(cmd, b, 4);
        SocketUtil.int2byte(length, b, 8);
        return Unpooled.wrappedBuffer(b);
    }

    @Test
    public void encoderPutsEachHeaderFieldInItsOwnSlotAndTheDecoderReadsItBack() throws Exception {
        // The third constructor argument is 3, and the body "abc" is also 3 bytes long. The value
        // read back at offset 8 therefore matches both.
        MytesterNettyMessageHead msg = new MytesterNettyMessageHead(0x12345678, 0x32, 3, "p", "s", "web", "request");
        msg.setContent("abc".getBytes());
        EmbeddedChannel ch = new EmbeddedChannel(new MyTesterNettyEncoder(), new MyTesterNettyDecoder());
        ch.writeOutbound(msg);
        ByteBuf out = ch.readOutbound();
        byte[] b = new byte[out.readableBytes()];
        // getBytes with an absolute index leaves the reader index at 0, so the same buffer can
        // still be written inbound afterwards.
        out.getBytes(0, b);
        assertEquals(3, SocketUtil.byte2int(b, 8));
        // The string slots are 2, 2, 16 and 8 bytes wide, starting at 12, 14, 16 and 32. Together
        // with the first 12 bytes they fill the 40-byte header.
        assertEquals("p", SocketUtil.byte2string(b, 12, 2));
        assertEquals("s", SocketUtil.byte2string(b, 14, 2));
        assertEquals("web", SocketUtil.byte2string(b, 16, 16));
        assertEquals("request", SocketUtil.byte2string(b, 32, 8));
        // The encoded bytes are fed back inbound, and the decoded message's content must be the
        // original body.
        ch.writeInbound(out);
        assertEquals("abc", new String(((MytesterNettyMessageHead) ch.readInbound()).getContent()));
    }

    @Test
    public void decoderClosesOnABodyLongerThanAnyMessage() {
        EmbeddedChannel ch = new EmbeddedChannel(new MyTesterNettyDecoder());
        // The header announces a 100 MB body that never comes. The decoder must close the channel
        // instead of waiting for the bytes.
        ch.writeInbound(header(0x32, 100 * 1024 * 1024));
        assertFalse(ch.isOpen());
    }

    @Test
    public void fileLoadReadsEachFileItIsGiven() {
        // Each call reads a different resource file, and the expected values are the contents of
        // those files.
        assertEquals("10000", MyTesterFileLoad.getStringValueFromProp("/netty_socket.properties", "netty_socket_port"));
        assertEquals("35", MyTesterFileLoad.getStringValueFromProp("/robolectric.properties", "sdk"));
    }

    @Test
    public void uploadLoopEndsWhenTheChannelIsClosed() throws Exception {
        // The handler is built with command 0x31 and no callbacks. The header sent next starts the
        // upload loop, and the channel is closed straight after.
        EmbeddedChannel ch = new EmbeddedChannel(new ClientHandler(0x31, null, null, 0));
        ch.writeInbound(header(0x31, 0));
        ch.close();
        // The 13-second sleep gives the loop time to notice the closed channel. By then the shared
        // executor must have no task running.
        Thread.sleep(13000);
        assertEquals(0, ((ThreadPoolExecutor) ExecutorUtils.getInstance()).getActiveCount());
    }

    @Test
    public void downloadPacketsAfterItsTimeEndItOnce() throws Exception {
        final int[] finishes = {0};
        ClientHandler handler = new ClientHandler(0x41, new DownCallBack() {
            public void downSpeed(long speed, int threadnum, int size) {
            }

            public void values(String values, long time) {
            }

            public void finish(int number) {
                finishes[0]++;
            }
        }, null, 0);
        // startTime is set by reflection to 14.8 seconds in the past, so the two 0x42 frames
        // arrive at the end of the download's time. For both frames, exactly one finish call is
        // allowed.
        Field startTime = ClientHandler.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        startTime.setLong(handler, System.currentTimeMillis() - 14800);
        EmbeddedChannel ch = new EmbeddedChannel(handler);
        ch.writeInbound(header(0x42, 0), header(0x42, 0));
        assertEquals(1, finishes[0]);
        // the start and one end tag
        assertEquals(2, ch.outboundMessages().size());
    }
}
