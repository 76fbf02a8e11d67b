/*
 * Drives the site-test screens under Robolectric: adding own sites through the add dialog,
 * deleting checked ones, choosing main and own sites, and running a test. Each run is checked
 * twice, once against the result list on screen and once against the JSON body the backend records
 * under submitWebSiteTestResult. Screens are built with Robolectric.buildActivity, either bare or
 * from the intent a previous screen started, which GamesJobTest.started returns. The helpers add,
 * rows and db wait on the main looper or reach the app's xUtils database. That database outlives
 * each test, so noOwnSitesYet clears WebsiteBean rows first, and stop shuts any servers a test
 * started.
 */
package com.elvono.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvono.internet.activity.HtmlTestSpeedEndActivity;
import com.elvono.internet.activity.HtmlTestSpeedStartActivity;
import com.elvono.internet.activity.HtmlTestSpeedActivity;
import com.elvono.internet.activity.TestPingTwoActivity;
import com.elvono.internet.activity.WebSiteTestSpeedActivity;
import com.elvono.internet.activity.WebsiteSpeedActivity;
import com.elvono.internet.app.App;
import com.elvono.internet.bean.WebsiteBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import org.xutils.DbManager;
import org.xutils.x;

import stubs.Servers;

/** The website tests, adding and deleting sites, the older website screens. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    /**
     * Set only by tests that need network replies and null otherwise, which is why stop checks it
     * before stopping.
     */
    Servers servers;

    /**
     * Runs before each test, so list counts and findFirst see only the sites that test added.
     */
    @Before
    public void noOwnSitesYet() throws Exception {
        // the database stays open from one test to the next
        db().delete(WebsiteBean.class);
    }

    /**
     * Runs after each test, pass or fail, so servers started by one test are stopped before the
     * next begins.
     */
    @After
    public void stop() {
        if (servers != null) {
            servers.stop();
        }
    }

    @Test
    public void aMainSiteAndAnOwnSiteArePingedLoadedShownAndSentEachWithItsOwnValues() throws Exception {
        servers = Servers.start();
        MainActivity main = StartExample.launch();
        // The looper is idled after btn_speed so whatever that press posted has run before
        // test_html is tapped.
        main.findViewById(R.id.btn_speed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.test_html).performClick();
        // The intent MainActivity started is passed to a new HtmlTestSpeedStartActivity, the way
        // the system would open it.
        HtmlTestSpeedStartActivity start = Robolectric.buildActivity(HtmlTestSpeedStartActivity.class,
                GamesJobTest.started(main, HtmlTestSpeedStartActivity.class)).setup().get();
        // rows blocks until the grid has laid out at least one child, so getChildAt(0) has a row
        // to tap.
        AbsListView grid = rows(start, R.id.gv_list);
        // a tap on a main site tests it at once and keeps it chosen
        grid.getChildAt(0).findViewById(R.id.btn_html).performClick();
        // The intent from that single tap is fetched here and not used; the intent fetched after
        // btn_start is the one that builds the result screen.
        GamesJobTest.started(start, HtmlTestSpeedEndActivity.class);
        // Opens the own-site list, where the site added next gets its row and its ischeck box.
        start.findViewById(R.id.html_onoff).performClick();
        add(start, "localhost");
        // Checking the own site means the run covers two sites: the main site kept from the tap
        // and this one.
        rows(start, R.id.html_list).getChildAt(0).findViewById(R.id.ischeck).performClick();
        start.findViewById(R.id.btn_start).performClick();
        HtmlTestSpeedEndActivity end = Robolectric.buildActivity(HtmlTestSpeedEndActivity.class,
                GamesJobTest.started(start, HtmlTestSpeedEndActivity.class)).setup().get();
        // one main-looper task at a time, 200 ms apart: each page load's reply ends at its own time
        for (int i = 0; i < 150 && servers.backend.last("submitWebSiteTestResult") == null; i++) {
            // Up to 150 rounds of 200 ms, about thirty seconds, ending as soon as the backend has
            // recorded a submit.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Drains what the submit reply posted, so the result list is complete before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // webSiteList holds one object per chosen site, in the same order as the result rows.
        JsonArray sent = servers.backend.last("submitWebSiteTestResult").getAsJsonArray("webSiteList");
        // each home page was loaded from the web sites' stand-in
        assertEquals(2, servers.webSite.requested.size());
        ListView list = (ListView) end.findViewById(R.id.list_result);
        assertEquals(2, list.getChildCount());
        // Each entry is the name, the address sent as webSiteIp, and testSource: 1 for the main
        // site, 2 for the own site added above.
        String[][] sites = {{"本机测试页", "127.0.0.1", "1"}, {"localhost", "localhost", "2"}};
        for (int i = 0; i < 2; i++) {
            JsonObject item = sent.get(i).getAsJsonObject();
            assertEquals(sites[i][0], GamesJobTest.text(list.getChildAt(i), R.id.html_name));
            assertEquals(sites[i][0], item.get("name").getAsString());
            assertEquals(sites[i][1], item.get("webSiteIp").getAsString());
            assertEquals(sites[i][2], item.get("testSource").getAsString());
            // Loopback answers every ping, so the sent packetLoss is 0 for both sites.
            assertEquals("0", item.getAsJsonObject("pingDatas").get("packetLoss").getAsString());
            // The row shows the sent delay plus "ms", so the screen and the request must agree
            // value for value.
            assertEquals(item.getAsJsonObject("pingDatas").get("delayed").getAsString() + "ms",
                    GamesJobTest.text(list.getChildAt(i), R.id.html_delayed));
            assertEquals("很好", GamesJobTest.text(list.getChildAt(i), R.id.html_result));
            // The download column likewise shows the sent loadTime with an ms suffix.
            assertEquals(item.getAsJsonObject("httpDatas").get("loadTime").getAsString() + "ms",
                    GamesJobTest.text(list.getChildAt(i), R.id.html_down));
        }
        // Different load times show that each row carries its own measurement rather than one
        // value shared by both.
        assertNotEquals(GamesJobTest.text(list.getChildAt(0), R.id.html_down),
                GamesJobTest.text(list.getChildAt(1), R.id.html_down));
    }

    @Test
    public void anOwnSiteIsKeptOnlyWhenItAnswersThePing() throws Exception {
        HtmlTestSpeedStartActivity start = Robolectric.buildActivity(HtmlTestSpeedStartActivity.class).setup().get();
        // title_right opens the add dialog.
        start.findViewById(R.id.title_right).performClick();
        // the white close mark stands on a ground of its own, not on the dialog's white
        View close = ShadowDialog.getLatestDialog().findViewById(R.id.colse);
        // The background must be a ColorDrawable, or this cast throws.
        assertNotEquals(Color.WHITE, ((ColorDrawable) close.getBackground()).getColor());
        // Submitting the empty field gives the empty-input toast and adds nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_onclick).performClick();
        assertEquals("添加的网址不能为空", ShadowToast.getTextOfLatestToast());
        // A value with a scheme prefix gets the failure toast, and the database stays empty.
        add(start, "http://127.0.0.1");
        assertEquals("请检查网络或者网址是否正常，添加失败", ShadowToast.getTextOfLatestToast());
        assertNull(db().selector(WebsiteBean.class).findFirst());

        add(start, "localhost");
        WebsiteBean kept = db().selector(WebsiteBean.class).findFirst();
        // A kept site uses the input as both its name and its address, and starts unchecked.
        assertEquals("localhost localhost false", kept.getWebsiteName() + " " + kept.getIp_adress() + " " + kept.isChecked());
        start.findViewById(R.id.html_onoff).performClick();
        // Once the own-site list is opened, the stored site appears as its first row.
        assertEquals("localhost", GamesJobTest.text(rows(start, R.id.html_list).getChildAt(0), R.id.html_name));
    }

    @Test
    public void deleteRemovesTheCheckedOwnSitesOnly() throws Exception {
        HtmlTestSpeedStartActivity start = Robolectric.buildActivity(HtmlTestSpeedStartActivity.class).setup().get();
        // Two sites are added; rows keep insertion order, so row 0 is localhost.
        add(start, "localhost");
        add(start, "127.0.0.1");
        start.findViewById(R.id.html_onoff).performClick();
        rows(start, R.id.html_list).getChildAt(0).findViewById(R.id.ischeck).performClick();
        start.findViewById(R.id.html_del).performClick();
        // The list refresh after the delete is posted, so the looper is idled before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<WebsiteBean> left = db().selector(WebsiteBean.class).findAll();
        assertEquals(1, left.size());
        assertEquals("127.0.0.1", left.get(0).getIp_adress());
        ListView list = (ListView) start.findViewById(R.id.html_list);
        // The screen list shrinks along with the database, to one row.
        assertEquals(1, list.getChildCount());
        assertEquals("127.0.0.1", GamesJobTest.text(list.getChildAt(0), R.id.html_name));
    }

    @Test
    public void theOneScreenTestShowsLossGradesInPlaceAndSendsTheResult() throws Exception {
        servers = Servers.start();
        // Built without an intent, so the screen opens on its test view.
        HtmlTestSpeedActivity screen = Robolectric.buildActivity(HtmlTestSpeedActivity.class).setup().get();
        AbsListView grid = rows(screen, R.id.gv_list);
        // The second grid row's site is chosen; only that site is sent below.
        grid.getChildAt(1).findViewById(R.id.btn_html).performClick();
        // a grid row reused for another site shows that site's own tick
        View reused = grid.getAdapter().getView(0, grid.getChildAt(1), grid);
        assertFalse(((CheckBox) reused.findViewById(R.id.btn_html)).isChecked());
        screen.findViewById(R.id.btn_start).performClick();
        // Waits up to about thirty seconds for the backend to record the submit.
        StartExample.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return servers.backend.last("submitWebSiteTestResult") != null;
            }
        });
        // After a run, the same screen switches its title to the result title and shows the result
        // list.
        assertEquals("网站测试结果", ((TextView) screen.findViewById(R.id.title_center)).getText().toString());
        View row = ((ListView) screen.findViewById(R.id.list_result)).getChildAt(0);
        // Loopback has no loss, so the row gets the top grade.
        assertEquals("本机回环 非常好", GamesJobTest.text(row, R.id.html_name) + " " + GamesJobTest.text(row, R.id.html_result));
        JsonObject item = servers.backend.last("submitWebSiteTestResult").getAsJsonArray("webSiteList").get(0).getAsJsonObject();
        // The main site goes out with testSource 1 and zero loss.
        assertEquals("127.0.0.1 1 0", item.get("webSiteIp").getAsString() + " " + item.get("testSource").getAsInt()
                + " " + item.getAsJsonObject("pingDatas").get("packetLoss").getAsString());

        // A second press of btn_start returns to the test view: the title is restored and
        // html_test is visible again.
        screen.findViewById(R.id.btn_start).performClick();
        assertEquals("网站测试", ((TextView) screen.findViewById(R.id.title_center)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.html_test).getVisibility());
    }

    @Test
    public void aSavedSiteIsPingedOnceAndItsLossAndDelayOrItsLossAloneGoToTheNextScreen() throws Exception {
        WebSiteTestSpeedActivity screen = Robolectric.buildActivity(WebSiteTestSpeedActivity.class).setup().get();
        // With an empty field, add only shows the invalid-site toast.
        screen.findViewById(R.id.btn_add).performClick();
        assertEquals("请输入正确的网站", ShadowToast.getTextOfLatestToast());
        // Starting with nothing checked shows the choose-first toast and starts nothing.
        screen.findViewById(R.id.btn_start).performClick();
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.add_context)).setText("127.0.0.1");
        screen.findViewById(R.id.btn_add).performClick();
        WebsiteBean saved = db().selector(WebsiteBean.class).findFirst();
        // The typed text is stored as both the name and the address.
        assertEquals("127.0.0.1 127.0.0.1", saved.getWebsiteName() + " " + saved.getIp_adress());
        rows(screen, R.id.website_list).getChildAt(0).findViewById(R.id.ischeck_website).performClick();
        screen.findViewById(R.id.btn_start).performClick();
        // The next screen gets the loss and delay as ready-made strings in the resultlost and
        // resultdelay extras.
        Intent next = GamesJobTest.started(screen, TestPingTwoActivity.class);
        assertEquals("丢包0%", next.getStringExtra("resultlost"));
        // The delay is a whole number of milliseconds between the fixed prefix and "ms".
        assertTrue(next.getStringExtra("resultdelay").matches("延迟\\d+ms"));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // After 1.5 s more of looper work no second start appears, so one press pings the site
        // once and opens the next screen once.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // a link-local address on the loopback interface: nobody holds it, no packet leaves
        ((EditText) screen.findViewById(R.id.add_context)).setText("fe80::1%lo");
        screen.findViewById(R.id.btn_add).performClick();
        // The new site is the second row; checking it alongside the first means both are pinged.
        rows(screen, R.id.website_list).getChildAt(1).findViewById(R.id.ischeck_website).performClick();
        screen.findViewById(R.id.btn_start).performClick();
        next = GamesJobTest.started(screen, TestPingTwoActivity.class);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Again only one start for one press.
        assertNull(shadowOf(screen).getNextStartedActivity());
        TestPingTwoActivity shown = Robolectric.buildActivity(TestPingTwoActivity.class, next).setup().get();
        View first = PingTest.row((ListView) shown.findViewById(R.id.list_pingtest), 0);
        // The unreachable address loses every packet, and its delay is left blank rather than
        // shown as a number.
        assertEquals("丢包100%", GamesJobTest.text(first, R.id.ping_result));
        assertEquals("", GamesJobTest.text(first, R.id.ping_delay));
    }

    @Test
    public void theWebsiteSpeedListShowsItsTenFixedRows() throws Exception {
        WebsiteSpeedActivity screen = Robolectric.buildActivity(WebsiteSpeedActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.website_speedlist);
        assertEquals("游戏测试", ((TextView) screen.findViewById(R.id.title_center)).getText().toString());
        // The list holds exactly ten rows, none of them from the database.
        assertEquals(10, list.getCount());
        View row = list.getChildAt(0);
        // Each row shows a fixed name, delay and address; the first row is checked.
        assertEquals("游戏0 5ms 192.168.1.1", GamesJobTest.text(row, R.id.ping_url) + " "
                + GamesJobTest.text(row, R.id.ping_delay) + " " + GamesJobTest.text(row, R.id.ping_result));
    }

    /**
     * Opens the database the screens write to, through the DaoConfig held by App, so tests read
     * what the app saved.
     */
    static DbManager db() {
        return x.getDb(((App) RuntimeEnvironment.getApplication()).getDaoConfig());
    }

    /** Adds a site through the add dialog and waits for its ping check. */
    static void add(Activity screen, String site) throws Exception {
        // title_right opens the add dialog on both screens that use this helper.
        screen.findViewById(R.id.title_right).performClick();
        // Kept so the wait can tell this dialog apart from any later one.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.html_name)).setText(site);
        dialog.findViewById(R.id.btn_onclick).performClick();
        StartExample.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done once a newer dialog has replaced the add dialog and has been dismissed;
                // after about thirty seconds waitFor returns without failing.
                return ShadowDialog.getLatestDialog() != dialog && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    static AbsListView rows(Activity screen, int id) throws Exception {
        // Waits until the list has laid out a child, then returns it; on timeout the list is
        // returned anyway, and getChildAt(0) on it gives null.
        final AbsListView list = (AbsListView) screen.findViewById(id);
        StartExample.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return list;
    }
}
