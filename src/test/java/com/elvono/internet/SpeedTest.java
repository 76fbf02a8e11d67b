/*
 * Drives the speed screens. The broadband, single-socket and HTTP tests run against the servers
 * started before each test. The history, demo and ping-history screens, the SpeedView gauge and
 * the raw socket threads are checked on their own. Before each test, log capture is turned off,
 * the servers are started and saved TestSpeedBean rows are deleted. After each test, the socket
 * threads are joined and the servers are stopped. If countServerBytes replaced the speed-test
 * server, its event loop is stopped in place of that server. Static helpers fake the active
 * network, read text from views, format KB as MB, reach private fields by reflection, and
 * RawServer gives the socket threads a bare peer.
 */
package com.elvono.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvono.internet.activity.GamesTestActivity;
import com.elvono.internet.activity.HistorySpeedActivity;
import com.elvono.internet.activity.HtmlTestSpeedStartActivity;
import com.elvono.internet.activity.StartTestWifiActivity;
import com.elvono.internet.activity.TestSpeedActivity;
import com.elvono.internet.activity.TestSpeedEndActivity;
import com.elvono.internet.activity.TestSpeedHistoryActivity;
import com.elvono.internet.activity.TestSpeedNew2Activity;
import com.elvono.internet.activity.TestSpeedNewActivity;
import com.elvono.internet.activity.TestSpeedStartActivity;
import com.elvono.internet.app.App;
import com.elvono.internet.bean.MPLinebean;
import com.elvono.internet.bean.TestSpeedBean;
import com.elvono.internet.inteface.DownCallBack;
import com.elvono.internet.service.DownSocketService;
import com.elvono.internet.service.MoreThreadUp;
import com.elvono.internet.service.SocketDownService;
import com.elvono.internet.service.SocketUpService;
import com.elvono.internet.service.UpSocketService;
import com.elvono.internet.utls.SocketUtil;
import com.elvono.internet.view.MPLineView;
import com.elvono.internet.view.SpeedPorgressView;
import com.elvono.internet.view.SpeedView;
import com.elvono.internet.view.ViewSpeed;
import com.google.gson.JsonObject;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import stubs.Backend;
import stubs.Servers;
import zaltatra.server.netty.MyTesterNettyServerHandler;
import zaltatra.server.netty.coder.MyTesterNettyDecoder;
import zaltatra.server.netty.coder.MyTesterNettyEncoder;

/** Speed test jobs against the stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTest {
    Servers servers;

    @Before
    public void start() throws Exception {
        // the socket threads log every frame: keep Robolectric from holding all of it
        ShadowLog.setCaptureLogsEnabled(false);
        // A new Servers instance is started for every test, because JUnit creates a fresh
        // SpeedTest object per test method.
        servers = Servers.start();
        // xUtils keeps its database open from test to test
        x.getDb(((App) RuntimeEnvironment.getApplication()).getDaoConfig()).delete(TestSpeedBean.class);
    }

    @After
    public void stop() throws Exception {
        // The socket threads are joined before any server stops, so no thread from this test is
        // still connecting when the next test starts its servers.
        joinSocketThreads();
        // counting is set only by countServerBytes. Because each test gets a new instance, it is
        // null in any test that never called it.
        if (counting != null) {
            // in place of the tree's server, stopped already
            counting.shutdownGracefully().syncUninterruptibly();
            servers.webSite.stop();
            servers.backend.stop();
        } else {
            servers.stop();
        }
        // Log capture is turned back on, so tests outside this class capture logs as usual.
        ShadowLog.setCaptureLogsEnabled(true);
    }

    /**
     * Walks every live thread and waits up to 20 seconds on each thread of the four socket
     * classes; all other threads are ignored. It returns even if a socket thread outlives its
     * wait.
     */
    static void joinSocketThreads() throws InterruptedException {
        // the socket threads end with their own windows
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof SocketDownService || t instanceof SocketUpService
                    || t instanceof DownSocketService || t instanceof UpSocketService) {
                t.join(20000);
            }
        }
    }

    EventLoopGroup counting;
    /**
     * Bytes the replacement server has read and written. They are updated from netty's event loop
     * threads and read from the test thread, hence the atomics.
     */
    final AtomicLong serverIn = new AtomicLong();
    final AtomicLong serverOut = new AtomicLong();

    /** Puts the tree's speed-test server, counting the bytes it reads and writes, in place of the one started. */
    void countServerBytes() throws Exception {
        // The started speed-test server is stopped first, so that port 10000 is free to bind. That
        // port is the one netty_socket.properties gives, as NettyTest reads it.
        servers.speedTest.stop();
        counting = new NioEventLoopGroup();
        // a small send buffer, so that what the server has written has crossed but for a few KB
        new ServerBootstrap().group(counting).channel(NioServerSocketChannel.class)
                .childOption(ChannelOption.SO_SNDBUF, 8 * 1024)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // The counting adapter is first in the pipeline. Inbound, it sees the raw
                        // bytes before the decoder. Outbound, the encoder runs before it, so it
                        // counts encoded bytes.
                        ch.pipeline().addLast(new ChannelHandlerAdapter() {
                            @Override
                            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                                // It records the size and passes the buffer on unread, so the
                                // decoder receives every byte it counted.
                                serverIn.addAndGet(((ByteBuf) msg).readableBytes());
                                ctx.fireChannelRead(msg);
                            }

                            @Override
                            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
                                // Outbound buffers are counted and written on with the same
                                // promise, so completion still reaches the server handler.
                                serverOut.addAndGet(((ByteBuf) msg).readableBytes());
                                ctx.write(msg, promise);
                            }
                        }, new MyTesterNettyDecoder(), new MyTesterNettyEncoder(), new MyTesterNettyServerHandler());
                    }
                }).bind("127.0.0.1", 10000).sync();
    }

    @Test
    public void broadbandTestDownloadsThenUploadsThenSavesAndShowsTheResult() throws Exception {
        countServerBytes();
        MainActivity main = StartExample.launch();
        main.findViewById(R.id.btn_speed).performClick();
        main.findViewById(R.id.test_speed).performClick();
        // The wifi network is set before TestSpeedStartActivity is built from the recorded intent,
        // so the start button takes the wifi path without showing a dialog.
        network(ConnectivityManager.TYPE_WIFI);
        final TestSpeedStartActivity start = Robolectric.buildActivity(TestSpeedStartActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        start.findViewById(R.id.btn_testspeed).performClick();
        assertEquals("正在测速,请稍等...", text(start, R.id.test_text));
        // The socket threads count real seconds and the timers the looper's clock: let two real
        // seconds of bytes cross, then run the 15 s timer, whose ticks all read the second one.
        Thread.sleep(2500);
        // A single idleFor of 16 seconds runs the 15-second timer to its end in looper time, while
        // the socket threads are still counting real seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        String down = text(start, R.id.downspeed_msg);
        // the upload has just started: what the server receives in its 15 s window
        long upStart = System.currentTimeMillis();
        // Bytes the server has read so far. The difference taken later is what arrived during the
        // upload alone.
        long before = serverIn.get();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        String up = text(start, R.id.upspeed_msg);
        // The test sleeps until 15 real seconds after the upload started. Math.max guards against
        // a negative sleep if that time has already passed.
        Thread.sleep(Math.max(0, upStart + 15000 - System.currentTimeMillis()));
        long received = serverIn.get() - before;
        joinSocketThreads();
        // moreThreadUp is private, so reflection reads it to sum the per-second byte counts of
        // every upload thread.
        Field threads = TestSpeedStartActivity.class.getDeclaredField("moreThreadUp");
        threads.setAccessible(true);
        long counted = 0;
        for (long[] perSecond : ((MoreThreadUp) threads.get(start)).getSpeeds()) {
            for (long bytes : perSecond) {
                counted += bytes;
            }
        }
        System.out.println("upload counted " + counted + " of " + received);
        // Counted bytes must be within 5% of what the server received. For example, receiving
        // 10,000,000 bytes allows from 9,500,000 to 10,500,000.
        assertEquals(1.0, (double) counted / received, 0.05);
        // The test waits until the start screen has launched its next activity, which happens
        // after the result is saved.
        StartExample.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(start).peekNextStartedActivity() != null;
            }
        });
        System.out.println("download " + down + ", upload " + up);

        // op getFaultCount gave the outer IP; the result is saved and handed on
        assertNotNull(servers.backend.last("getFaultCount"));
        List<TestSpeedBean> saved = x.getDb(((App) RuntimeEnvironment.getApplication()).getDaoConfig())
                .selector(TestSpeedBean.class).findAll();
        // There is exactly one row, because @Before cleared the table and this test ran one
        // measurement.
        assertEquals(1, saved.size());
        TestSpeedBean bean = saved.get(0);
        // Both speeds are kept in KB/s, so values above 1024 mean more than 1 MB/s and show as at
        // least 1.0.
        assertTrue(bean.getDownspeed() > 1024 && bean.getUpspeed() > 1024);
        // For example, a stored 2560 KB/s is shown as "2.5MB/S".
        assertEquals(mb(bean.getDownspeed()) + "MB/S", down);
        assertEquals(mb(bean.getUpspeed()) + "MB/S", up);
        assertEquals("127.0.0.1", bean.getOutIp());
        assertEquals("wifi", bean.getWifitype());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(TestSpeedEndActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bean.getDownspeed(), next.getLongExtra("downLoadSpeed", 0));
        // Once it has handed the result on, the start screen finishes itself.
        assertTrue(start.isFinishing());

        final TestSpeedEndActivity end = Robolectric.buildActivity(TestSpeedEndActivity.class, next).setup().get();
        StartExample.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(end, R.id.testspeed_msg3).length() > 0;
            }
        });
        // the ranking among the results the server keeps: none slower than this one
        assertEquals("0%", text(end, R.id.testspeed_msg3));
        // The ranking request carries the same download speed that was saved.
        assertEquals(bean.getDownspeed(), servers.backend.last("getSpeedRanking").get("downLoadSpeed").getAsLong());
        JsonObject sent = servers.backend.last("submitSpeedTest");
        JsonObject data = sent.getAsJsonArray("datas").get(0).getAsJsonObject();
        assertEquals(bean.getDownspeed(), data.get("downloadSpeedint").getAsLong());
        assertEquals(bean.getUpspeed(), data.get("uploadSpeed").getAsLong());
        assertEquals(mb(bean.getDownspeed()), text(end, R.id.testspeed_sd1));
        assertEquals("MB/秒,相当于", text(end, R.id.testspeed_sd2));
        // For example, 2048 KB/s gives 8.1 × 2048 / 1024 = 16.2, which is shown as "16.20M".
        assertEquals(new DecimalFormat("0.00").format(8.1 * bean.getDownspeed() / 1024) + "M",
                text(end, R.id.testspeed_sd3));
        assertEquals("所在地:成都市", text(end, R.id.speed_adress));
        assertEquals("IP:127.0.0.1", text(end, R.id.speed_Ip));
        MPLineView chart = (MPLineView) end.findViewById(R.id.testspeed_chat);
        // The chart always holds 7 points. The first is this result, and point 1 is not flagged as
        // a message point.
        assertEquals(7, chart.getSpeedlist().size());
        assertEquals((int) bean.getDownspeed(), chart.getSpeedlist().get(0).getSpeed());
        assertFalse(chart.getSpeedlist().get(1).ismsg());
    }

    @Test
    public void speedTabOpensItsFourTests() throws Exception {
        MainActivity main = StartExample.launch();
        main.findViewById(R.id.btn_speed).performClick();
        assertEquals(main.getString(R.string.main_title3), text(main, R.id.title_center));
        // The entries and screens arrays are parallel, and each intent is consumed as it is
        // checked.
        int[] entries = {R.id.test_speed, R.id.test_wifi, R.id.test_html, R.id.test_games};
        Class<?>[] screens = {TestSpeedStartActivity.class, StartTestWifiActivity.class,
                HtmlTestSpeedStartActivity.class, GamesTestActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void broadbandTestWithoutNetworkOrCancelledOnMobileDataDoesNotStartAndOffersTheButtonAgain() {
        // A negative type means no active network at all.
        network(-1);
        TestSpeedStartActivity start = Robolectric.buildActivity(TestSpeedStartActivity.class).setup().get();
        start.findViewById(R.id.btn_testspeed).performClick();
        // With no network, a toast is shown, the status line is set, and the start button stays
        // visible for another try.
        assertEquals("当前没有网络", ShadowToast.getTextOfLatestToast());
        assertEquals("当前没有网络,请连接wifi后重试", text(start, R.id.test_text));
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_testspeed).getVisibility());

        network(ConnectivityManager.TYPE_MOBILE);
        start = Robolectric.buildActivity(TestSpeedStartActivity.class).setup().get();
        String before = text(start, R.id.test_text);
        start.findViewById(R.id.btn_testspeed).performClick();
        // On mobile data the click shows a dialog first. Its negative button is the one pressed
        // next.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("当前使用的是移动数据流量", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // After cancelling, the status line is unchanged and the button is offered again.
        assertEquals(before, text(start, R.id.test_text));
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_testspeed).getVisibility());
        // Because no SocketDownService thread exists, no download started.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t instanceof SocketDownService);
        }
    }

    @Test
    public void historyListsTheSavedResultsAndChartsThemNewestFirst() throws Exception {
        DbManager db = x.getDb(((App) RuntimeEnvironment.getApplication()).getDaoConfig());
        // The first row is under 1024 KB/s for both speeds, so it is shown in KB/S. The second
        // row's 30000 KB/s becomes 29.3MB/S, and its 2048 becomes 2.0MB/S.
        db.save(result("01-05 10:00", "01-05", 384, 300, "wifi"));
        db.save(result("01-06 11:00", "01-06", 30000, 2048, "移动网络"));
        MainActivity main = StartExample.launch();
        main.findViewById(R.id.menu_history).performClick();
        TestSpeedHistoryActivity history = Robolectric.buildActivity(TestSpeedHistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) history.findViewById(R.id.histort_list);
        assertEquals(2, list.getAdapter().getCount());
        String[][] rows = {{"01-05 10:00", "300KB/S", "384KB/S", "wifi"},
                {"01-06 11:00", "2.0MB/S", "29.3MB/S", "移动网络"}};
        int[] ids = {R.id.history_time, R.id.history_up, R.id.history_down, R.id.history_type};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int j = 0; j < ids.length; j++) {
                assertEquals(rows[i][j], ((TextView) row.findViewById(ids[j])).getText().toString());
            }
        }
        MPLineView chart = (MPLineView) history.findViewById(R.id.testspeed_chat);
        List<MPLinebean> points = chart.getSpeedlist();
        assertEquals(7, points.size());
        // Point 0 is the newest saved result, 01-06 with 30000 KB/s, and point 1 is the older one.
        // Point 2 has no saved result behind it.
        assertEquals(30000, points.get(0).getSpeed());
        assertEquals("01-06", points.get(0).getTime());
        assertEquals(384, points.get(1).getSpeed());
        assertFalse(points.get(2).ismsg());
        // drawn 900 x 800: points 100 apart from x 200, the y lines 0, 256K, 512K, 1M, 5M, 10M, 20M
        // 100 apart from y 700 up to y 100
        chart.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 900, 800);
        Canvas canvas = new Canvas(Bitmap.createBitmap(900, 800, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) Shadow.extract(canvas);
        float[] y = new float[9];
        for (int i = 0; i < drawn.getArcPaintHistoryCount(); i++) {
            RectF circle = drawn.getDrawnArc(i).oval;
            // Dividing the arc's centre x by 100 picks its slot. For example, x 200 goes to y[2]
            // and x 300 to y[3]. A later arc at the same x overwrites an earlier one.
            y[(int) circle.centerX() / 100] = circle.centerY();
        }
        assertEquals(100, y[2], 0); // 30000 KB/s: at the top
        // 384 lies between the 256K line at y 600 and the 512K line at y 500. (384 − 256) / 256 =
        // 0.5 of the way, which gives y 550.
        assertEquals(550, y[3], 0); // 384 KB/s: half way from 256K to 512K
        // Point 2 has no result and sits on the zero line at y 700.
        assertEquals(700, y[4], 0);
    }

    @Test
    public void httpSpeedTestDownloadsTheFileAndShowsItsSpeed() throws Exception {
        final TestSpeedActivity test = Robolectric.buildActivity(TestSpeedActivity.class).setup().get();
        StartExample.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(test, R.id.speed_unit2).length() > 0;
            }
        });
        assertEquals("kb/s", text(test, R.id.speed_unit2));
        String speed = text(test, R.id.speed_down);
        assertTrue(speed, speed.matches("\\d+"));
        SpeedPorgressView gauge = (SpeedPorgressView) test.findViewById(R.id.speed_view);
        // The gauge holds its speed in units 1024 times the number shown, so a shown "512" means
        // 524,288.
        assertEquals(Long.parseLong(speed) * 1024, gauge.getInternetSpeed());
        File file = new File(Environment.getExternalStorageDirectory(), "gdwl.apk");
        // The saved file must be exactly as long as the resource the backend serves.
        assertEquals(Backend.class.getResource("/backend-files/Demo/images/demo.apk").openConnection()
                .getContentLength(), file.length());
        ((SeekBar) test.findViewById(R.id.seekbar)).setProgress(50 * 1024 * 1024);
        // The progress of 50 × 1024 × 1024 set on the seekbar shows on the gauge as 50.
        assertEquals(50, gauge.getProgress());
    }

    @Test
    public void singleSocketTestDownloadsUploadsThenSubmitsSavesAndCharts() throws Exception {
        countServerBytes();
        network(ConnectivityManager.TYPE_WIFI);
        final TestSpeedNewActivity test = Robolectric.buildActivity(TestSpeedNewActivity.class).setup().get();
        test.findViewById(R.id.btn_testspeed).performClick();
        assertEquals("正在测速,请稍等...", text(test, R.id.test_text));
        // 20 s of download and 15 s of upload in real time
        for (int i = 0; i < 500 && text(test, R.id.testspeed_sd3).isEmpty(); i++) {
            // Each round waits 100 ms of real time and 100 ms of looper time, up to 500 rounds, or
            // about 50 seconds. The loop stops as soon as testspeed_sd3 has text.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        String down = text(test, R.id.downspeed_msg);
        assertTrue(down, down.matches("[1-9]\\d*KB/s"));
        String up = text(test, R.id.upspeed_msg);
        assertTrue(up, up.matches("[1-9]\\d*KB/s"));
        // each speed against the bytes that crossed in its 20 s (down) or 15 s (up)
        joinSocketThreads();
        System.out.println("single socket " + down + " of " + serverOut.get() + " B, " + up + " of " + serverIn.get() + " B");
        // The KB/s value is multiplied by 1024 and by 20 seconds and set against the bytes the
        // server wrote. For example, 500 KB/s × 1024 × 20 is 10,240,000 bytes and must be within
        // 5% of serverOut.
        assertEquals(1.0, Long.parseLong(down.replace("KB/s", "")) * 1024 * 20.0 / serverOut.get(), 0.05);
        // The upload is checked the same way over 15 seconds, against the bytes the server read.
        assertEquals(1.0, Long.parseLong(up.replace("KB/s", "")) * 1024 * 15.0 / serverIn.get(), 0.05);
        assertEquals("上网IP:127.0.0.1", text(test, R.id.speed_Ip));
        long downspeed = Long.parseLong(down.replace("KB/s", ""));
        assertEquals(String.valueOf(downspeed), text(test, R.id.testspeed_sd1));
        JsonObject data = servers.backend.last("submitSpeedTest").getAsJsonArray("datas").get(0).getAsJsonObject();
        assertEquals(downspeed, data.get("downloadSpeedint").getAsLong());
        // The submitted test duration is the 20-second download window.
        assertEquals(20, data.get("testDuration").getAsInt());
        List<TestSpeedBean> saved = x.getDb(((App) RuntimeEnvironment.getApplication()).getDaoConfig())
                .selector(TestSpeedBean.class).findAll();
        assertEquals(downspeed, saved.get(0).getDownspeed());
        assertEquals("127.0.0.1", saved.get(0).getOutIp());
        MPLineView chart = (MPLineView) test.findViewById(R.id.testspeed_chat);
        assertEquals((int) downspeed, chart.getSpeedlist().get(0).getSpeed());
    }

    @Test
    public void demoScreenShowsItsSeededChartChoicesAndRandomGauge() {
        TestSpeedNew2Activity demo = Robolectric.buildActivity(TestSpeedNew2Activity.class).setup().get();
        List<MPLinebean> points = ((MPLineView) demo.findViewById(R.id.testspeed_chat)).getSpeedlist();
        assertEquals(7, points.size());
        // Point 6 of the demo chart comes preset with 400 on 01-05.
        assertEquals(400, points.get(6).getSpeed());
        assertEquals("01-05", points.get(6).getTime());
        assertEquals(3, ((Spinner) demo.findViewById(R.id.spinner_choose)).getAdapter().getCount());
        // One second of looper time lets the gauge receive a speed. It must lie from 100 × 1024 up
        // to, but not including, 10340 × 1024.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long speed = ((ViewSpeed) demo.findViewById(R.id.speed_view)).getInternetSpeed();
        assertTrue(speed >= 100 * 1024 && speed < 10340 * 1024);
    }

    @Test
    public void pingSpeedHistoryIsEmpty() {
        HistorySpeedActivity history = Robolectric.buildActivity(HistorySpeedActivity.class).setup().get();
        assertEquals(history.getString(R.string.history_speedtitle), text(history, R.id.title_center));
        // The ping-history list has no rows, even though @Before only clears the speed-test table.
        assertEquals(0, ((ListView) history.findViewById(R.id.history_speedlist)).getAdapter().getCount());
    }

    static TestSpeedBean result(String time, String month, long down, long up, String type) {
        // The bean is not saved here; callers pass it to db.save. Fields not set are left at their
        // defaults.
        TestSpeedBean bean = new TestSpeedBean();
        bean.setTime(time);
        bean.setTimemonth(month);
        bean.setDownspeed(down);
        bean.setUpspeed(up);
        bean.setWifitype(type);
        return bean;
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a negative type, the active network is null. Otherwise it is a connected, available
        // network of that type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static String mb(long kb) {
        // Converts KB to MB with one decimal place, so 30000 gives 29.3 and 2048 gives 2.0.
        return new DecimalFormat("0.0").format(kb / 1024f);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A plain server on loopback that keeps, for each connection, the command of the last whole
     * 40-byte header it sent; with answer it sends each connection zeros while it reads.
     */
    static class RawServer extends Thread {
        /**
         * Port 0 lets the system pick a free port on loopback. Callers read the port from
         * getLocalPort.
         */
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * The number of connections whose reader has not yet ended.
         */
        final AtomicInteger open = new AtomicInteger();
        /**
         * Each connection adds one entry when its reading ends. The entry is the command of its
         * last complete frame, or -1 if no frame was completed.
         */
        final List<Integer> lastCommands = new CopyOnWriteArrayList<Integer>();
        final boolean answer;

        RawServer(boolean answer) throws IOException {
            this.answer = answer;
            // The server thread starts itself as a daemon, so its blocking accept cannot keep the
            // JVM alive.
            daemon(this);
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Each accepted socket gets two daemon threads: one that reads frames, and one
                    // that writes zeros while answer is set.
                    final Socket socket = server.accept();
                    open.incrementAndGet();
                    daemon(new Thread() {
                        @Override
                        public void run() {
                            int command = -1;
                            try {
                                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                                byte[] head = new byte[40];
                                while (true) {
                                    in.readFully(head);
                                    // The body length is taken from offset 8 of the header, and
                                    // the body is read in full and discarded.
                                    in.readFully(new byte[SocketUtil.byte2int(head, 8)]);
                                    // The command is recorded only after its body has fully
                                    // arrived, so a frame cut off mid-body never becomes the last
                                    // command.
                                    command = SocketUtil.byte2int(head, 4);
                                }
                            } catch (IOException e) {
                                // Any IOException, whether end of stream or a reset, ends the
                                // reader. It records the last command, lowers the open count and
                                // closes the socket.
                                lastCommands.add(command);
                                open.decrementAndGet();
                                try {
                                    socket.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    });
                    daemon(new Thread() {
                        @Override
                        public void run() {
                            try {
                                // When answer is false this loop exits at once. Otherwise it
                                // writes 8 KB blocks of zeros until a write fails.
                                while (answer) {
                                    socket.getOutputStream().write(new byte[8192]);
                                }
                            } catch (IOException closed) {
                            }
                        }
                    });
                }
            } catch (IOException closed) {
            }
        }

        static void daemon(Thread thread) {
            thread.setDaemon(true);
            thread.start();
        }
    }

    @Test
    public void socketThreadsCloseWhatTheyLeaveEndWithTheirEndCommandAndFinishWithoutAServer() throws Exception {
        // with no answer the single-socket threads connect anew about every 100 ms
        RawServer silent = new RawServer(false);
        RawServer answering = new RawServer(true);
        // The port is opened and closed again at once, so connections to it are refused.
        ServerSocket gone = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        gone.close();
        final List<Thread> finished = new CopyOnWriteArrayList<Thread>();
        DownCallBack callBack = new DownCallBack() {
            public void downSpeed(long speed, int threadnum, int size) {
            }

            public void values(String values, long time) {
            }

            public void finish(int number) {
                finished.add(Thread.currentThread());
            }
        };
        int port = answering.server.getLocalPort();
        // These four threads get the callback. The first two use the answering server and the last
        // two use the closed port, so finish must come both from a run that completes and from one
        // that never connects.
        Thread[] finishing = {new SocketDownService("127.0.0.1", port, 0, callBack),
                new SocketUpService("127.0.0.1", port, 0, callBack),
                new SocketDownService("127.0.0.1", gone.getLocalPort(), 1, callBack),
                new SocketUpService("127.0.0.1", gone.getLocalPort(), 1, callBack)};
        Thread[] all = {finishing[0], finishing[1], finishing[2], finishing[3],
                new DownSocketService("127.0.0.1", silent.server.getLocalPort()),
                new UpSocketService("127.0.0.1", silent.server.getLocalPort())};
        for (Thread t : all) {
            t.start();
        }
        // After 1.5 seconds the silent server's open count is sampled, while its threads are still
        // reconnecting.
        Thread.sleep(1500);
        int open = silent.open.get();
        for (Thread t : all) {
            t.join(25000);
        }
        // The test waits up to 5 seconds for both servers to see every connection close, so
        // lastCommands is complete.
        for (int i = 0; i < 50 && silent.open.get() + answering.open.get() > 0; i++) {
            Thread.sleep(100);
        }
        silent.server.close();
        answering.server.close();
        assertTrue("open connections: " + open, open <= 4);
        // the last connection of each ends with 67 (downloads) or 0x33 (uploads)
        for (RawServer server : new RawServer[] {silent, answering}) {
            // On each server, some connection must end with 67 and some with 0x33.
            assertTrue(server.lastCommands.toString(), server.lastCommands.contains(67)
                    && server.lastCommands.contains(0x33));
        }
        for (Thread t : finishing) {
            // finish records the thread it runs on, so each thread in finishing must have called
            // it from itself.
            assertTrue(finished.contains(t));
        }
    }

    @Test
    public void broadbandTestLeftEndsWithoutUploadAndFailedRankingStillSavesAndShows() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // the download threads end at once
        noSpeedServer();
        ActivityController<TestSpeedStartActivity> left = Robolectric.buildActivity(TestSpeedStartActivity.class).setup();
        left.get().findViewById(R.id.btn_testspeed).performClick();
        // Five seconds of looper time pass before the screen is left. After a further 20 seconds,
        // moreThreadUp is still null, so no upload was ever created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(field(left.get(), "moreThreadUp"));

        // With the backend stopped, the ranking request made after message 12 fails.
        servers.backend.stop();
        final TestSpeedStartActivity start = Robolectric.buildActivity(TestSpeedStartActivity.class).setup().get();
        // upload done: the ranking request fails
        ((Handler) field(start, "handler")).sendEmptyMessage(12);
        StartExample.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(start).peekNextStartedActivity() != null;
            }
        });
        assertEquals(TestSpeedEndActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // Even with the failed ranking request, the result is saved once and the end screen is
        // started.
        assertEquals(1, x.getDb(((App) RuntimeEnvironment.getApplication()).getDaoConfig())
                .selector(TestSpeedBean.class).findAll().size());
    }

    @Test
    public void singleSocketTestOffersItsButtonAgainAndARetestKeepsNoEarlierUpload() throws Exception {
        network(-1);
        TestSpeedNewActivity test = Robolectric.buildActivity(TestSpeedNewActivity.class).setup().get();
        test.findViewById(R.id.btn_testspeed).performClick();
        // With no network, the click leaves the button visible for another try.
        assertEquals(View.VISIBLE, test.findViewById(R.id.btn_testspeed).getVisibility());

        network(ConnectivityManager.TYPE_WIFI);
        // download and upload fail at once
        noSpeedServer();
        test.findViewById(R.id.btn_testspeed).performClick();
        // The first submission comes from the run in which download and upload both failed.
        nextSubmit();
        // an upload that finished: 15 MB in 15 s
        ((UpSocketService.UpCallBack) field(test, "upCallBack")).finish(15L * 1024 * 1024, 15000);
        // 15 × 1024 × 1024 bytes in 15000 ms is 1,048,576 bytes per second, which is 1024 KB/s.
        assertEquals(1024, nextSubmit().get("uploadSpeed").getAsLong());
        // A retest is run with the second button and then the first. Its submission must carry
        // zero upload speed and zero upload length, not the earlier 1024.
        test.findViewById(R.id.btn_testspeed2).performClick();
        test.findViewById(R.id.btn_testspeed).performClick();
        JsonObject data = nextSubmit();
        assertEquals(0, data.get("uploadSpeed").getAsLong());
        assertEquals(0, data.get("uploadPackageLen").getAsLong());
        List<TestSpeedBean> saved = x.getDb(((App) RuntimeEnvironment.getApplication()).getDaoConfig())
                .selector(TestSpeedBean.class).findAll();
        assertEquals(0, saved.get(saved.size() - 1).getUpspeed());

        // a download refused within its first millisecond hands on to the upload
        ((DownSocketService.DownCallBack) field(test, "downCallBack")).error("错误", 0);
        // The submission sent after the refused download shows that the run was carried on and
        // finished.
        nextSubmit();
        // a finished download hands on to the upload without holding up the main thread
        long before = System.currentTimeMillis();
        ((DownSocketService.DownCallBack) field(test, "downCallBack")).finish(20 * 1024 * 1024, 20000);
        // The finish call must return within one second, so the handover to the upload does not
        // wait on the main thread.
        assertTrue(System.currentTimeMillis() - before < 1000);
        // Two seconds of looper time run the posted handover, after which a new submission is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        nextSubmit();
    }

    /** Stops the speed-test server for the rest of the test: connections to it are refused. */
    void noSpeedServer() throws Exception {
        // countServerBytes is called first so that counting is set. Shutting that group down
        // leaves port 10000 closed, and @After then stops the group again along with the remaining
        // servers.
        countServerBytes();
        counting.shutdownGracefully().syncUninterruptibly();
    }

    /**
     * The last submission already returned, used to tell a new one apart.
     */
    JsonObject lastSubmit;

    /** Waits for the next submitted result, and returns its data. */
    JsonObject nextSubmit() throws Exception {
        StartExample.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The comparison is by reference, so a newly sent JsonObject counts as new even
                // when its content is the same.
                return servers.backend.last("submitSpeedTest") != lastSubmit;
            }
        });
        JsonObject sent = servers.backend.last("submitSpeedTest");
        assertTrue(sent != null && sent != lastSubmit);
        lastSubmit = sent;
        return lastSubmit.getAsJsonArray("datas").get(0).getAsJsonObject();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself. A field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // the gauge's needle (SpeedView): progress is its angle past 0, 270 at 20M, and it runs 2 past
    @Test
    public void gaugeGoesToZeroAndStopsAtTheTopAboveTwentyMegabytes() throws Exception {
        SpeedView gauge = new SpeedView(RuntimeEnvironment.getApplication());
        // 30 MB is above 20M, so the needle stops at 270 + 2 = 272.
        gauge.setInternetSpeed(30L * 1024 * 1024);
        assertEquals(272, settled(gauge));
        gauge.setInternetSpeed(0);
        // At speed 0 the needle settles 2 past zero.
        assertEquals(2, settled(gauge));
    }

    @Test
    public void gaugeSetAgainMidwaySweepsOnceFromZero() throws Exception {
        // The redraws are recorded from the gauge's animating thread while the test thread reads
        // them, hence a Vector.
        final List<Integer> drawn = new Vector<Integer>();
        SpeedView gauge = new SpeedView(RuntimeEnvironment.getApplication()) {
            @Override
            public void postInvalidate() {
                // Every redraw request records the progress at that moment in place of
                // invalidating.
                drawn.add(getProgress());
            }
        };
        gauge.setInternetSpeed(1024 * 1024); // 137, a degree each 10 ms
        Thread.sleep(500);
        // from is the index of the last value recorded before the second set. At a degree per 10
        // ms, the sweep to 137 takes about 1.37 seconds, so after 500 ms it is still midway.
        int from = drawn.size() - 1;
        gauge.setInternetSpeed(20L * 1024 * 1024);
        Thread.sleep(300);
        List<Integer> after = new ArrayList<Integer>(drawn);
        after = after.subList(from, after.size());
        int drops = 0;
        // Counts the steps where progress went down. Exactly one drop means a single return to
        // zero, then a rise with no second restart.
        for (int i = 1; i < after.size(); i++) {
            drops += after.get(i) < after.get(i - 1) ? 1 : 0;
        }
        assertEquals(after.toString(), 1, drops);
    }

    @Test
    public void gaugeWiderThanTallHasItsCentreHalfWayDown() {
        final float[] centreY = new float[1];
        SpeedView gauge = new SpeedView(RuntimeEnvironment.getApplication());
        gauge.layout(0, 0, 400, 200);
        // The Canvas subclass records the dy of each translate, so the last translate call decides
        // centreY.
        gauge.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void translate(float dx, float dy) {
                centreY[0] = dy;
            }
        });
        assertEquals(110, centreY[0], 0); // half the height, and the arc's width
    }

    static int settled(SpeedView gauge) throws InterruptedException {
        // Polls every 300 ms until two reads in a row agree, then returns that value.
        int seen;
        do {
            seen = gauge.getProgress();
            Thread.sleep(300);
        } while (seen != gauge.getProgress());
        return seen;
    }
}
