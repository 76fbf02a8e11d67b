/*
 * Tests the diagnosis screens under Robolectric: the diagnose tab's fault count, the diagnosis
 * activity, the timed diagnosis, the result page and the network information page. The helpers
 * wifi and network set the shadow Wi-Fi and connectivity state, and each test calls them before
 * building an activity, because the screens read that state when they start. Background work posts
 * its results to the main looper, so await and StartExample.waitFor poll while idling it. Tests
 * that need replies start Servers and stop them in finally; the backend keeps each request by
 * method name, and last(name) returns the newest one as JSON.
 */
package com.elvono.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvono.internet.activity.DiagonseActivity;
import com.elvono.internet.activity.DiagonseStartActivity;
import com.elvono.internet.activity.DiagonsisResultActivity;
import com.elvono.internet.activity.NetworkDiagnosisActivity;
import com.elvono.internet.app.App;
import com.elvono.internet.fragment.DiagonseFragment;
import com.elvono.internet.utls.UerMsgUtils;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.Servers;

/** Fault count, network fault diagnosis, timed diagnosis, result page, network information. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {
    /**
     * Used for the DHCP address, gateway and first DNS, so every address the screens derive from
     * DHCP reads 127.0.0.1.
     */
    static final int LOOPBACK = 0x0100007F; // 127.0.0.1 as the system hands it (little-endian)

    /** The phone on Wi-Fi "Home" (2437 MHz), own IP, gateway and DNS 127.0.0.1, these networks in range. */
    static WifiManager wifi(ScanResult... inRange) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setMacAddress("02:00:00:00:00:aa");
        shadowOf(info).setRssi(-40);
        shadowOf(info).setFrequency(2437);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = LOOPBACK;
        dhcp.netmask = 0x00FFFFFF;
        dhcp.gateway = LOOPBACK;
        dhcp.dns1 = LOOPBACK;
        shadowOf(wm).setDhcpInfo(dhcp);
        // With no arguments this is an empty scan list.
        shadowOf(wm).setScanResults(Arrays.asList(inRange));
        // This runs last, so a test that wants no connection must call network(-1) after wifi(),
        // as the no-network tests do.
        network(ConnectivityManager.TYPE_WIFI);
        return wm;
    }

    /** The active connection: a type, or -1 for none. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection. Otherwise the info is CONNECTED in both
        // states, of the given type, with subtype 0 and available set to true.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * has no such id.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Idles the main looper until done, for at most this many seconds of real time. */
    static void await(int seconds, Callable<Boolean> done) throws Exception {
        // The condition is checked before each 100 ms sleep, so the loop returns at once if it is
        // already true, and at most seconds * 10 rounds run (20 gives 200). A timeout does not
        // fail here; the assertions that follow do.
        for (int i = 0; i < seconds * 10 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void diagnoseTabShowsFaultCountAndTheDiagnosisReportsWhatThePingsMeasured() throws Exception {
        final Servers servers = Servers.start();
        try {
            wifi();
            MainActivity main = StartExample.launch();
            // The tab's requests go to the servers started above.
            main.findViewById(R.id.btn_diagnose).performClick();
            // the tab's two requests answer in either order: the button hands on what has come
            final Fragment tab = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof DiagonseFragment).findFirst().get();
            // intranetIp is a private field of the fragment, so it is read by reflection; both
            // values must be present before the button can hand them on.
            StartExample.waitFor(() -> text(main, R.id.diagonse_num).length() > 0
                    && ReflectionHelpers.getField(tab, "intranetIp") != null);
            // The backend was just started, so it holds no reports yet.
            assertEquals("0", text(main, R.id.diagonse_num));
            main.findViewById(R.id.btn).performClick();
            // The intent the button started is used to build the activity below, so its extras
            // reach DiagonseActivity.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(DiagonseActivity.class.getName(), next.getComponent().getClassName());
            final DiagonseActivity da = Robolectric.buildActivity(DiagonseActivity.class, next).setup().get();
            // opening the screen starts a run: the outer address, gateway, DNS and internet probes
            await(20, () -> text(da, R.id.btn_diagonse).equals("重新诊断"));
            assertEquals("本机IP:127.0.0.1", text(da, R.id.wifi_insideIp));
            assertEquals("内网IP:127.0.0.1", text(da, R.id.wifi_ip));
            assertEquals("网关:127.0.0.1", text(da, R.id.wifi_gateway));
            // The outer address comes from the backend, which answers from 127.0.0.1.
            assertEquals("127.0.0.1", text(da, R.id.wifi_outIp));
            assertEquals("正常", text(da, R.id.diagonse_sacn1));
            assertEquals("正常", text(da, R.id.diagonse_sacn2));
            assertEquals("正常", text(da, R.id.diagonse_sacn3));
            assertEquals("网络连接正常", text(da, R.id.diagonse_result));
            assertEquals(100, ((ProgressBar) da.findViewById(R.id.progressbar)).getProgress());
            await(5, () -> servers.backend.last("submitFaultReport") != null);
            // A report is a "datas" array; only its first entry is checked.
            JsonObject report = servers.backend.last("submitFaultReport").getAsJsonArray("datas").get(0).getAsJsonObject();
            assertEquals("127.0.0.1", report.get("testGateway").getAsString());
            assertEquals("0", report.get("gatewayLoss").getAsString());
            assertEquals(1, report.get("gatewayResult").getAsInt());
            assertEquals(1, report.get("dnsResult").getAsInt());
            // internatResult is compared as a string, while gatewayResult and dnsResult are
            // compared as ints.
            assertEquals("1", report.get("internatResult").getAsString());
            // The delay must be digits, a dot and digits, for example "12.5".
            assertTrue(report.get("internatDelay").getAsString().matches("\\d+\\.\\d+"));
            // a finished run: one click resets, the next one runs again
            da.findViewById(R.id.btn_diagonse).performClick();
            assertEquals("开始诊断", text(da, R.id.btn_diagonse));
            assertEquals("未诊断", text(da, R.id.diagonse_sacn1));
            da.findViewById(R.id.btn_diagonse).performClick();
            assertEquals("取消诊断", text(da, R.id.btn_diagonse));
            await(20, () -> text(da, R.id.btn_diagonse).equals("重新诊断"));
            // the count the tab shows comes from the server, which now holds both reports
            final MainActivity again = StartExample.launch();
            again.findViewById(R.id.btn_diagnose).performClick();
            StartExample.waitFor(() -> text(again, R.id.diagonse_num).equals("2")); // the second report may still be on its way
            assertEquals("2", text(again, R.id.diagonse_num));
        } finally {
            servers.stop();
        }
    }

    @Test
    public void diagnosisWithoutNetworkOrWithoutServerShowsTheFault() throws Exception {
        wifi();
        // The Wi-Fi details stay set, but no connection is active, so the screen complains as soon
        // as it is built.
        network(-1);
        DiagonseActivity none = Robolectric.buildActivity(DiagonseActivity.class).setup().get();
        assertEquals("当前没有网络无法诊断", ShadowToast.getTextOfLatestToast());
        assertEquals("异常", text(none, R.id.diagonse_sacn1));
        assertEquals("联网不正常,请检查家庭路由器", text(none, R.id.diagonse_result));
        // Wi-Fi up, but no server: the outer address stays unknown and the internet probe measures
        // nothing, so the server check decides, and it fails
        network(ConnectivityManager.TYPE_WIFI);
        // the tab handed on an empty outer address too
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), DiagonseActivity.class).putExtra("outIpmsg", "");
        final DiagonseActivity da = Robolectric.buildActivity(DiagonseActivity.class, empty).setup().get();
        // The result text is waited for too, because the button label can change before the result
        // is filled in.
        await(20, () -> text(da, R.id.btn_diagonse).equals("重新诊断")
                && !text(da, R.id.diagonse_result).isEmpty());
        assertEquals("正常", text(da, R.id.diagonse_sacn1));
        assertEquals("异常", text(da, R.id.diagonse_sacn3));
        assertEquals("联网不正常,请检查家庭路由器", text(da, R.id.diagonse_result));
    }

    @Test
    public void theReportCarriesTheOuterAddressOfTheRunEvenWhenTheTabHandedNone() throws Exception {
        final Servers servers = Servers.start();
        try {
            wifi();
            // Built without an intent, so no outer address is passed in; the run must look it up
            // itself.
            Robolectric.buildActivity(DiagonseActivity.class).setup();
            await(20, () -> servers.backend.last("submitFaultReport") != null);
            JsonObject report = servers.backend.last("submitFaultReport").getAsJsonArray("datas").get(0).getAsJsonObject();
            assertEquals("127.0.0.1", report.get("testIp").getAsString());
        } finally {
            servers.stop();
        }
    }

    @Test
    public void timedDiagnosisShowsTheConnectionAndSendsTheSoapFaultReport() throws Exception {
        final Servers servers = Servers.start();
        try {
            wifi();
            // A user is saved before the screen is built.
            UerMsgUtils.saveuser(RuntimeEnvironment.getApplication(), "13800000000", "secret", "");
            final DiagonseStartActivity dsa = Robolectric.buildActivity(DiagonseStartActivity.class).setup().get();
            dsa.findViewById(R.id.btn_diagonse).performClick();
            // The label changes on the click itself, before any result arrives.
            assertEquals("重新诊断", text(dsa, R.id.btn_diagonse));
            await(15, () -> text(dsa, R.id.wifi_delay).endsWith("ms") && !text(dsa, R.id.wifi_outIp).isEmpty());
            assertTrue(text(dsa, R.id.wifi_delay).matches("延迟\\d+ms"));
            // Advances the looper clock by 10 seconds, so posts delayed by up to that long run
            // now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(View.VISIBLE, dsa.findViewById(R.id.diagonse_succees).getVisibility());
            assertEquals("网络良好", text(dsa, R.id.diagonse_result));
            assertEquals("Home", text(dsa, R.id.wifi_name));
            await(10, () -> servers.backend.last("addFaultReporting") != null);
            // The SOAP request's argument object is arg0.
            JsonObject arg0 = servers.backend.last("addFaultReporting").getAsJsonObject("arg0");
            assertEquals("127.0.0.1", arg0.get("TTestIp").getAsString());
            assertEquals("127.0.0.1", arg0.get("TTestGateway").getAsString());
            assertEquals("127.0.0.1", arg0.get("TIntranetIp").getAsString());
        } finally {
            servers.stop();
        }
    }

    @Test
    public void aFaultReportThatCannotBeSentStillAnswersItsCaller() throws Exception {
        DiagonseStartActivity dsa = Robolectric.buildActivity(DiagonseStartActivity.class).setup().get();
        // A one-element array lets the callback lambda store its answer.
        final String[] got = {null};
        // Nothing answers on this address and port, so the request fails, and the callback must
        // still run with an empty string.
        dsa.sendRequest("addFaultReporting", new JSONObject(), "http://127.0.0.1:9/", r -> got[0] = r);
        await(10, () -> got[0] != null);
        assertEquals("", got[0]);
    }

    @Test
    public void timedDiagnosisWithoutWifiShowsTheFailurePanels() throws Exception {
        wifi();
        // With no active network the timed run ends in its failure panel.
        network(-1);
        DiagonseStartActivity dsa = Robolectric.buildActivity(DiagonseStartActivity.class).setup().get();
        dsa.findViewById(R.id.btn_diagonse).performClick();
        // 11 seconds of looper time lets the delayed failure post run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, dsa.findViewById(R.id.diagonse_failure).getVisibility());
        assertEquals("网络诊断失败", text(dsa, R.id.diagonse_msg1));
        // A mobile connection is active but not Wi-Fi, which selects the second failure message.
        network(ConnectivityManager.TYPE_MOBILE);
        dsa = Robolectric.buildActivity(DiagonseStartActivity.class).setup().get();
        dsa.findViewById(R.id.btn_diagonse).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("请连接到广电WiFi再试！", text(dsa, R.id.diagonse_msg2));
    }

    @Test
    public void resultPageShowsSuccessOrFailure() {
        // The boolean extra "result" picks the page; without it, as below, the failure texts show.
        Intent ok = new Intent(RuntimeEnvironment.getApplication(), DiagonsisResultActivity.class).putExtra("result", true);
        DiagonsisResultActivity page = Robolectric.buildActivity(DiagonsisResultActivity.class, ok).setup().get();
        assertEquals("网络连接正常", text(page, R.id.img_textone));
        assertEquals("可以正常上网", text(page, R.id.img_texttwo));
        page = Robolectric.buildActivity(DiagonsisResultActivity.class).setup().get();
        assertEquals("联网不正常", text(page, R.id.img_textone));
        assertEquals("请检查家庭路由器", text(page, R.id.img_texttwo));
    }

    @Test
    public void networkInformationShowsTheAddressesAndTheDelayOfAReply() throws Exception {
        Servers servers = Servers.start();
        try {
            wifi();
            // the normal start looks the outer address up (MainActivity.initdata)
            StartExample.launch();
            // Waits until the app object holds the intranet IP that MainActivity's lookup stores.
            StartExample.waitFor(() -> App.getMyApplication().getIntranetIp() != null);
            final NetworkDiagnosisActivity nda = Robolectric.buildActivity(NetworkDiagnosisActivity.class).setup().get();
            assertEquals("Home", text(nda, R.id.wifi_name));
            assertEquals("127.0.0.1", text(nda, R.id.wifi_outIp));
            assertEquals("255.255.255.0", text(nda, R.id.wifi_subnetmask));
            assertEquals("127.0.0.1", text(nda, R.id.wifi_dns));
            // three replies and the two summary lines, posted a second apart
            await(12, () -> false);
            // The shown text is the assertion message, so a failure reports what the page showed.
            assertTrue(text(nda, R.id.wifi_delay), text(nda, R.id.wifi_delay).matches("=\\d+\\.\\d+ ms"));
        } finally {
            servers.stop();
        }
    }
}
