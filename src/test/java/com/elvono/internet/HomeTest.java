/*
 * Robolectric tests of MainActivity's home tab on a 1000dp-tall screen. They cover the banner
 * pager and tile row filled from the backend's ads, the paged news list, and the copies the xUtils
 * database caches for an offline start. Before each test the database is dropped and fresh Servers
 * start. offline stops only the backend and clears the active network, so both the request and the
 * network check fail. The static helpers look up views by id, and assertOpens checks that a tap
 * starts WebActivity with a given title and url.
 */
package com.elvono.internet;

import static com.elvono.internet.MenuScreensTest.count;
import static com.elvono.internet.MenuScreensTest.drain;
import static com.elvono.internet.MenuScreensTest.idle;
import static com.elvono.internet.MenuScreensTest.pull;
import static com.elvono.internet.MenuScreensTest.pullDown;
import static com.elvono.internet.MenuScreensTest.pullUp;
import static com.elvono.internet.MenuScreensTest.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvono.internet.activity.WebActivity;
import com.elvono.internet.app.App;
import com.elvono.internet.bean.BannerBean;
import com.elvono.internet.bean.MainImgsBean;
import com.elvono.internet.bean.NewsBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.Servers;

/** The home tab: the banner carousel, the row of tiles and the news list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // a screen tall enough for the news list under the banner and tiles
public class HomeTest {
    Servers servers;

    @Before
    public void start() throws Exception {
        // xUtils keeps its database open across tests: start each test with no cache
        x.getDb(((App) RuntimeEnvironment.getApplication()).getDaoConfig()).dropDb();
        servers = Servers.start();
    }

    @After
    public void stop() {
        // servers is set in start and never cleared, so no null check is needed here.
        servers.stop();
    }

    @Test
    public void bannerShowsTheSlot3AdsAndOpensTheirPage() throws Exception {
        final MainActivity main = StartExample.launch();
        // The banner is the first child of headerview and is added only after the reply, so banner
        // returns null until then; getChildAt gives null past the end.
        StartExample.waitFor(() -> banner(main) != null);
        assertEquals(2, banner(main).getAdapter().getCount());
        // Both ads are also written to the BannerBean table, the cache that the offline test reads
        // back.
        assertEquals(2, db(main).selector(BannerBean.class).findAll().size());
        assertOpens(main, banner(main).getChildAt(0), "宽带提速", "http://127.0.0.1:8080/Demo/pages/ad.html?id=1");
    }

    @Test
    public void tilesShowTheSlot4AdsAndOpenTheirPage() throws Exception {
        final MainActivity main = StartExample.launch();
        StartExample.waitFor(() -> tiles(main).getChildCount() > 0);
        assertEquals(4, tiles(main).getChildCount());
        // The four tiles are cached as MainImgsBean rows as well.
        assertEquals(4, db(main).selector(MainImgsBean.class).findAll().size());
        assertOpens(main, tiles(main).getChildAt(1), "家庭网络", "http://127.0.0.1:8080/Demo/pages/ad.html?id=4");
    }

    @Test
    public void newsPagesOlderItemsOnPullUpReloadsOnPullDownAndOpensThePage() throws Exception {
        MainActivity main = StartExample.launch();
        final ListView news = news(main);
        // The first page of news holds five items.
        assertEquals(5, count(news));
        TextView time = (TextView) news.getChildAt(0).findViewById(R.id.notice_time);
        // The expected time is formatted from the same epoch milliseconds with the JVM's default
        // zone, so the expected text follows the zone the tests run in.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1704585600000L)), time.getText().toString());

        // A pull up asks for older news. The recorded request carries flag 2, id 3 and pageSize 5,
        // and the reply adds two items, taking the list and the cache from 5 to 7.
        pullUp(news);
        StartExample.waitFor(() -> count(news) == 7);
        // Compared as exact JSON text, so the key order of the request matters.
        assertEquals("{\"op\":\"queryInformation\",\"tagEnd\":\"2\",\"flag\":2,\"id\":3,\"pageSize\":5}",
                servers.backend.last("queryInformation").toString());
        assertEquals(7, count(news));
        assertEquals(7, db(main).selector(NewsBean.class).findAll().size());

        // A pull down reloads only the first page, and both the list and the NewsBean table drop
        // back to five.
        pullDown(news);
        StartExample.waitFor(() -> count(news) == 5);
        assertEquals(5, count(news));
        assertEquals(5, db(main).selector(NewsBean.class).findAll().size());
        assertOpens(main, news.getChildAt(0), "测速前的准备", "http://127.0.0.1:8080/Demo/pages/news.html?id=7");
    }

    @Test
    @Config(qualifiers = "h470dp") // the news list shows less than a page, so it scrolls
    public void aScrollWhileThePullDownIsAwaitedDoesNotCrash() throws Exception {
        final ListView news = news(StartExample.launch());
        // The drag up that follows starts before the pull-down reply arrives; the list must still
        // end at five items.
        pullDown(news);
        pull((View) news.getParent(), -300);
        StartExample.waitFor(() -> count(news) == 5);
        assertEquals(5, count(news));
    }

    @Test
    public void offlineTheHomeTabShowsWhatTheLastVisitCached() throws Exception {
        MainActivity online = StartExample.launch();
        // Waiting for the banner and all four tiles ensures the cache has been written before the
        // network goes away.
        StartExample.waitFor(() -> banner(online) != null && tiles(online).getChildCount() == 4);
        offline();
        // A second MainActivity, started with no network and no backend, must rebuild the whole
        // tab from the cache.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartExample.waitFor(() -> banner(main) != null && tiles(main).getChildCount() > 0 && count(news(main)) > 0);
        assertEquals(2, banner(main).getAdapter().getCount());
        assertEquals(4, tiles(main).getChildCount());
        assertEquals(5, count(news(main)));
        assertOpens(main, tiles(main).getChildAt(0), "故障报修", "http://127.0.0.1:8080/Demo/pages/ad.html?id=3");
    }

    @Test
    public void withNoServerAndNoCacheTheHomeTabShowsPlaceholders() throws Exception {
        // Offline from the start, and start has dropped the database, so there is nothing to fall
        // back on.
        offline();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartExample.waitFor(() -> banner(main) != null && tiles(main).getChildCount() > 0);
        // With nothing loaded, the banner shows five pages and the row four tiles, and a tap on
        // either only shows a toast.
        assertEquals(5, banner(main).getAdapter().getCount());
        assertEquals(4, tiles(main).getChildCount());
        banner(main).getChildAt(0).performClick();
        assertEquals("当前没有更多信息", ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes sure the next assertion sees the tile's own toast rather than
        // the banner's.
        ShadowToast.reset();
        tiles(main).getChildAt(0).performClick();
        assertEquals("当前没有更多信息", ShadowToast.getTextOfLatestToast());
        pullDown(news(main));
        // The failing reload shows nothing on screen, so settle waits for it before the list is
        // checked as still empty.
        settle();
        assertEquals(0, count(news(main)));
    }

    @Test
    public void backOnTheHomeTabTheBannerAndTilesAreNotDoubled() throws Exception {
        final MainActivity main = StartExample.launch();
        StartExample.waitFor(() -> banner(main) != null && tiles(main).getChildCount() == 4);
        // Leaving for the More tab and coming back makes the home tab set up its header again; the
        // banner must not be added a second time.
        main.findViewById(R.id.btn_more).performClick();
        idle();
        main.findViewById(R.id.btn_home).performClick();
        settle();
        StartExample.waitFor(() -> banner(main) != null && tiles(main).getChildCount() >= 4);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.headerview)).getChildCount());
        assertEquals(4, tiles(main).getChildCount());
    }

    static ViewPager banner(MainActivity main) {
        // Returns null while headerview has no child, which the waits above rely on.
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.headerview)).getChildAt(0);
    }

    static ViewGroup tiles(MainActivity main) {
        return (ViewGroup) main.findViewById(R.id.imgs_ll);
    }

    static ListView news(MainActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.main_list)).getRefreshableView();
    }

    static DbManager db(MainActivity main) {
        return x.getDb(((App) main.getApplication()).getDaoConfig());
    }

    /** Taps the view; WebActivity opens with this title and page. */
    static void assertOpens(MainActivity main, View view, String title, String url) {
        // drain drops Intents that start-up timers queued, so the next started Intent is the one
        // from this tap.
        drain(main);
        view.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(title, web.getStringExtra("web_title"));
        assertEquals(url, web.getStringExtra("url"));
    }

    void offline() {
        // Stops only the backend, and clears the active network info so the app's connectivity
        // check also reports no network.
        servers.backend.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
