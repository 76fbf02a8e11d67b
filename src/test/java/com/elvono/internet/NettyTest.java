package com.elvono.internet;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Servers;
import zaltatra.client.netty.MyTesterNettySocketClient;

/**
 * NET-1 and NET-2: the netty client's start runs an upload through the server of the tree. README:
 * how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class NettyTest {

    @Test
    public void clientUploadsThroughTheServerAndGetsItsReportsAndEndReply() throws Exception {
        Servers servers = Servers.start();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true));
            MyTesterNettySocketClient.main(new String[]{"up"});
        } finally {
            System.setOut(out);
            servers.stop();
        }
        System.out.print(printed);
        Matcher m = Pattern.compile("upload: (\\d+) reports, speed sum (\\d+) in (\\d+) ms, finish \\[([0-9, ]+)\\]").matcher(printed.toString());
        assertTrue(printed.toString(), m.find());
        // the server answered the data frames with 0x32 reports and the end with 0x33
        assertTrue(Long.parseLong(m.group(1)) > 0);
        assertTrue(Long.parseLong(m.group(2)) > 0);
        assertTrue(m.group(4).contains("3"));
    }
}
