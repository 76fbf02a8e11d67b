/*
 * Robolectric tests that run the Wi-Fi screens through their lifecycle and check the text, list
 * rows and started intents each screen shows. They also check toasts, the password dialog and the
 * saved WifiManager configurations. Each test describes the nearby networks with net and the
 * imported wifi helper, then moves the paused main looper's clock with idle to get past the
 * screens' twenty-second scan wait. Tests that post a result start Servers first and stop them in
 * finally, then poll servers.backend.last for the JSON body. configured looks a joined network up
 * again by its quoted SSID.
 */
package com.elvono.internet;

import static com.elvono.internet.DiagnosisTest.await;
import static com.elvono.internet.DiagnosisTest.network;
import static com.elvono.internet.DiagnosisTest.text;
import static com.elvono.internet.DiagnosisTest.wifi;
import static com.elvono.internet.PingTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvono.internet.activity.EndTestWifiActivity;
import com.elvono.internet.activity.StartTestWifiActivity;
import com.elvono.internet.activity.TestWifiActivity;
import com.elvono.internet.activity.TestWifiEndActivity;
import com.elvono.internet.activity.TestWifiStartActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.Servers;

/** Wi-Fi interference tests, Wi-Fi information and joining, the Wi-Fi end screen. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    /**
     * Capabilities of a WPA2 network; the screens are expected to show it as "WPA/WPA2". The open
     * networks use "[ESS]" alone and show as 开放网络.
     */
    static final String WPA = "[WPA2-PSK-CCMP][ESS]";

    /**
     * The BSSID ends in "0" + n, so n should stay 0 to 9 to keep six two-digit octets; n = 12
     * would give "02:00:00:00:00:012".
     */
    static ScanResult net(String ssid, int n, int frequency, int level, String capabilities) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "02:00:00:00:00:0" + n;
        r.frequency = frequency;
        r.level = level;
        r.capabilities = capabilities;
        return r;
    }

    /**
     * 2437 MHz is channel 6 in the 2.4 GHz band, since (2437 - 2407) / 5 = 6. The tests expect
     * "6", "2.4G" and, for -40 dBm, 非常好.
     */
    static final ScanResult HOME = net("Home", 1, 2437, -40, WPA);

    /**
     * Moves the main looper's clock forward and runs every posted task that falls due within that
     * time, including the screens' delayed scan timers.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * getConfiguredNetworks keeps SSIDs in double quotes, so "Cafe" is matched as "\"Cafe\"".
     * Returns null when no network with that SSID was saved.
     */
    static WifiConfiguration configured(WifiManager wm, String ssid) {
        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
            if (c.SSID.equals("\"" + ssid + "\"")) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void interferenceTestCountsSameChannelNetworksAndSendsTheResult() throws Exception {
        final Servers servers = Servers.start();
        try {
            // N1, N2 and the open N3 share HOME's 2437 MHz, so the three interferers include an
            // unencrypted one. Far on 2412 MHz (channel 1) is left out, which gives three list
            // rows and interCount 3.
            wifi(HOME, net("N1", 2, 2437, -60, WPA), net("N2", 3, 2437, -70, WPA),
                    net("N3", 4, 2437, -80, "[ESS]"), net("Far", 5, 2412, -50, WPA));
            MainActivity main = StartExample.launch();
            main.findViewById(R.id.btn_speed).performClick();
            main.findViewById(R.id.test_wifi).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            // Building from the intent main started carries its extras into the scan screen.
            StartTestWifiActivity stwa = Robolectric.buildActivity(StartTestWifiActivity.class, next).setup().get();
            // Twenty seconds lets the scan timer run out, so the screen starts
            // EndTestWifiActivity.
            idle(20);
            next = shadowOf(stwa).getNextStartedActivity();
            // The start time passed between the screens must come back as startDate in the posted
            // result.
            String start = next.getStringExtra("starttime");
            EndTestWifiActivity etwa = Robolectric.buildActivity(EndTestWifiActivity.class, next).setup().get();
            assertEquals("Home", text(etwa, R.id.wifi_name));
            assertEquals("非常好", text(etwa, R.id.wifi_signal));
            assertEquals("2.4G", text(etwa, R.id.wifi_frequency));
            assertEquals("6", text(etwa, R.id.wifi_SignalStreet));
            assertEquals("72Mbps", text(etwa, R.id.wifi_speed));
            assertEquals("同频道存在干扰 请更换信道，降低干扰", text(etwa, R.id.wifi_result));
            assertEquals("强", text(etwa, R.id.wifi_frequency2));
            ListView list = (ListView) etwa.findViewById(R.id.wifi_list);
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("N1", text(row(list, 0), R.id.wifi_newname));
            assertEquals("存在干扰", text(row(list, 0), R.id.wifi_state));
            // The post reaches the backend on its own HTTP pool thread, so the test polls for up
            // to 10 s. last returns the newest body whose op matches, or null until one arrives.
            await(10, () -> servers.backend.last("submitWifiTestResult") != null);
            JsonObject sent = servers.backend.last("submitWifiTestResult");
            assertEquals("Home", sent.get("ssid").getAsString());
            assertEquals(start, sent.get("startDate").getAsString());
            assertEquals(2437, sent.get("frequency").getAsInt());
            assertEquals(6, sent.get("channel").getAsInt());
            assertEquals("WPA/WPA2", sent.get("enc").getAsString());
            assertEquals(3, sent.getAsJsonArray("interWifiDatas").size());
            assertEquals(3, sent.get("interCount").getAsInt());
            assertEquals("N1", sent.getAsJsonArray("interWifiDatas").get(0).getAsJsonObject().get("wifiName").getAsString());
            // back to a new test
            etwa.findViewById(R.id.btn_test_wifi2).performClick();
            assertEquals(StartTestWifiActivity.class.getName(), shadowOf(etwa).getNextStartedActivity().getComponent().getClassName());
        } finally {
            servers.stop();
        }
    }

    /**
     * Timeline: the scan starts at t=0 and is cancelled at t=5, when the button reads 开始测试 again.
     * It is restarted at t=6, when the button reads 取消测试.
     */
    @Test
    public void cancellingAndRestartingTheScanWaitsTwentySecondsFromTheRestart() throws Exception {
        wifi(HOME);
        StartTestWifiActivity stwa = Robolectric.buildActivity(StartTestWifiActivity.class).setup().get();
        View button = stwa.findViewById(R.id.btn_test_wifi1);
        idle(5);
        button.performClick();
        assertEquals("开始测试", text(stwa, R.id.btn_test_wifi1));
        idle(1);
        button.performClick();
        assertEquals("取消测试", text(stwa, R.id.btn_test_wifi1));
        // At t=21 the first timer would already have fired, so no dialog and no started activity
        // prove it was cancelled.
        idle(15);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(stwa).getNextStartedActivity());
        // At t=26, twenty seconds after the restart, the end screen is started.
        idle(5);
        assertEquals(EndTestWifiActivity.class.getName(), shadowOf(stwa).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resultTellsNoInterferenceBelowThreeAndFailsWithoutWifi() throws Exception {
        // Only N1 shares channel 6 with HOME. With one interferer, the no-interference text shows
        // and the strength field stays empty.
        wifi(HOME, net("N1", 2, 2437, -60, WPA), net("Far", 5, 2412, -50, WPA));
        EndTestWifiActivity etwa = Robolectric.buildActivity(EndTestWifiActivity.class).setup().get();
        assertEquals("恭喜你哦,暂未发现干扰WiFi", text(etwa, R.id.wifi_result));
        assertEquals("", text(etwa, R.id.wifi_frequency2));
        // The end screen is rebuilt after each network change because it reads the network state
        // when it is created.
        network(ConnectivityManager.TYPE_MOBILE);
        etwa = Robolectric.buildActivity(EndTestWifiActivity.class).setup().get();
        assertEquals("检测失败，当前使用的是移动网络", ShadowToast.getTextOfLatestToast());
        assertEquals("未连接wifi", text(etwa, R.id.wifi_name));
        // -1 is the case the test expects to produce the no-network toast.
        network(-1);
        Robolectric.buildActivity(EndTestWifiActivity.class).setup();
        assertEquals("检测失败，当前没有网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiInformationListsNetworksAndJoinsOpenAndPasswordNetworks() throws Exception {
        // Cafe is open on 2412 MHz. Office is WPA on 5180 MHz, in the 5 GHz band.
        WifiManager wm = wifi(HOME, net("Cafe", 2, 2412, -60, "[ESS]"), net("Office", 3, 5180, -70, WPA));
        TestWifiActivity twa = Robolectric.buildActivity(TestWifiActivity.class).setup().get();
        assertEquals("Home", text(twa, R.id.wifi_name));
        assertEquals("WPA/WPA2", text(twa, R.id.wifi_psd));
        assertEquals("02:00:00:00:00:aa", text(twa, R.id.wifi_mac));
        // The information screen must register for network state changes, so that a join can
        // update it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)));
        ListView list = (ListView) twa.findViewById(R.id.wifi_list);
        // Row text is laid out as name--state==encryption; the connected network comes first.
        assertEquals("Home--已连接==WPA/WPA2", text(row(list, 0), R.id.wifi_newname));
        View cafe = row(list, 1);
        // The signal number varies, so a regex accepts any digits. The row text is the failure
        // message.
        assertTrue(text(cafe, R.id.wifi_newname), text(cafe, R.id.wifi_newname).matches("Cafe--信号强度\\d+==开放网络==无"));
        // Clicking an open network joins it with no dialog. The toast is expected to read "true".
        cafe.performClick();
        assertEquals("true", ShadowToast.getTextOfLatestToast());
        WifiConfiguration joined = configured(wm, "Cafe");
        // getLastEnabledNetwork().first is the id of the network enabled last, which must be the
        // one just saved.
        assertEquals(joined.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);
        View office = row(list, 2);
        assertTrue(text(office, R.id.wifi_newname).endsWith("==输入密码==WPA/WPA2"));
        office.performClick();
        // A password network opens a dialog instead of joining at once. Its views are read through
        // the decor view.
        Dialog passd = ShadowDialog.getLatestDialog();
        assertEquals("WiFi名称:Office", text(passd.getWindow().getDecorView(), R.id.wifi_name));
        ((EditText) passd.findViewById(R.id.wifi_passd)).setText("secret123");
        passd.findViewById(R.id.wifi_onclick).performClick();
        // Confirming must close the dialog as well as save the network.
        assertTrue(!passd.isShowing());
        joined = configured(wm, "Office");
        // The password is saved in double quotes, as WifiConfiguration stores a text preSharedKey.
        assertEquals("\"secret123\"", joined.preSharedKey);
        assertEquals(joined.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);
    }

    @Test
    public void oneScreenInterferenceTestShowsTheResultInPlaceAndSendsIt() throws Exception {
        final Servers servers = Servers.start();
        try {
            // There are four same-channel networks here, but the list, the posted array and
            // interCount are all expected to hold 3. The message and row state are the
            // strong-interference ones.
            wifi(HOME, net("N1", 2, 2437, -60, WPA), net("N2", 3, 2437, -70, WPA),
                    net("N3", 4, 2437, -80, WPA), net("N4", 5, 2437, -90, WPA));
            TestWifiStartActivity twsa = Robolectric.buildActivity(TestWifiStartActivity.class).setup().get();
            // This screen stays open and swaps its scroll view in, with the title set to the
            // result title.
            idle(20);
            assertEquals("wifi测试结果", text(twsa, R.id.title_center));
            assertEquals(View.VISIBLE, twsa.findViewById(R.id.wifi_scrollview).getVisibility());
            assertEquals("同频道干扰强 请更换信号，降低干扰", text(twsa, R.id.wifi_result));
            ListView list = (ListView) twsa.findViewById(R.id.wifi_list);
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("干扰强", text(row(list, 0), R.id.wifi_state));
            await(10, () -> servers.backend.last("submitWifiTestResult") != null);
            JsonObject sent = servers.backend.last("submitWifiTestResult");
            assertEquals(3, sent.getAsJsonArray("interWifiDatas").size());
            assertEquals(3, sent.get("interCount").getAsInt());
        } finally {
            servers.stop();
        }
    }

    @Test
    public void oneScreenTestCancelledAndRestartedShowsTheResultTwentySecondsFromTheRestart() throws Exception {
        wifi(HOME);
        TestWifiStartActivity twsa = Robolectric.buildActivity(TestWifiStartActivity.class).setup().get();
        View button = twsa.findViewById(R.id.btn_test_wifi1);
        idle(5);
        button.performClick();
        idle(1);
        button.performClick();
        // The timings match the two-screen test: at t=21 the result view is still hidden, and at
        // t=26 it is shown.
        idle(15);
        assertEquals(View.GONE, twsa.findViewById(R.id.wifi_scrollview).getVisibility());
        idle(5);
        assertEquals(View.VISIBLE, twsa.findViewById(R.id.wifi_scrollview).getVisibility());
    }

    @Test
    public void wifiEndScreenListsTheNetworksAndJoinsAnOpenOne() throws Exception {
        WifiManager wm = wifi(HOME, net("Cafe", 2, 2412, -60, "[ESS]"));
        TestWifiEndActivity twea = Robolectric.buildActivity(TestWifiEndActivity.class).setup().get();
        ListView list = (ListView) twea.findViewById(R.id.wifi_list);
        // Two rows: the connected HOME first, then Cafe.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Home--已连接==WPA/WPA2", text(row(list, 0), R.id.wifi_newname));
        row(list, 1).performClick();
        assertEquals("true", ShadowToast.getTextOfLatestToast());
        assertEquals(configured(wm, "Cafe").networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);
    }
}
