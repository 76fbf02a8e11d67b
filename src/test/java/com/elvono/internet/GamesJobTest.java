/*
 * Robolectric tests of the game connection check. A game is picked from a list that the Servers
 * stubs fill. The next screen asks the backend for that game's areas, grades each area by
 * connecting to its address, and reports the grades back. Each test starts its own Servers, and
 * the shared stop method stops whatever the field still holds. The helpers rows and started poll
 * through StartExample.waitFor, because lists fill and screens start only after a server reply
 * arrives on another thread.
 */
package com.elvono.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvono.internet.activity.GamesTest2Activity;
import com.elvono.internet.activity.GamesTestActivity;
import com.elvono.internet.bean.GameBean;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubs.Servers;

/** The game connection test (GamesTestActivity, GamesTest2Activity). */
@RunWith(RobolectricTestRunner.class)
public class GamesJobTest {
    Servers servers;

    @After
    public void stop() {
        // The third test stops the servers midway and sets the field to null, so this check keeps
        // the After hook from stopping them a second time.
        if (servers != null) {
            servers.stop();
        }
    }

    @Test
    public void aGameTappedOnTheSpeedTabHasItsServersGradedByTheServer() throws Exception {
        servers = Servers.start();
        MainActivity main = StartExample.launch();
        main.findViewById(R.id.btn_speed).performClick();
        // Idling the main looper runs whatever the tab click posted before test_games is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.test_games).performClick();
        // The Intent that main really fired is handed to buildActivity, so GamesTestActivity
        // receives the same extras the app gave it.
        GamesTestActivity games = Robolectric.buildActivity(GamesTestActivity.class,
                started(main, GamesTestActivity.class)).setup().get();
        ListView list = rows(games, R.id.games_list);
        // rows has waited only for the first child to be laid out; this counts the adapter's
        // items.
        assertEquals(3, list.getCount());
        assertEquals("英雄对战", text(list.getChildAt(0), R.id.game_name));

        // Tapping a row sends the getGameServerName request, and the resulting screen start is
        // awaited by started below.
        list.getChildAt(0).performClick();
        GamesTest2Activity result = Robolectric.buildActivity(GamesTest2Activity.class,
                started(games, GamesTest2Activity.class)).setup().get();
        // fid carries the tapped game's id, which the report below also shows as gameId 1.
        assertEquals("1", servers.backend.last("getGameServerName").get("fid").getAsString());
        ListView graded = rows(result, R.id.games_reult_list);
        assertEquals(2, graded.getCount());
        // graded by a connect to each area's own address: 127.0.0.1 answers, 127.0.0.2 does not
        assertEquals("英雄对战 电信一区 非常好", row(graded.getChildAt(0)));
        assertEquals("英雄对战 电信二区 差", row(graded.getChildAt(1)));
        // The second datas entry is compared as exact JSON text, so both field order and number
        // formatting must match.
        JsonObject sent = servers.backend.last("getGameTestResult");
        assertEquals(2, sent.get("testType").getAsInt());
        assertEquals("{\"gameId\":1,\"areaId\":2,\"gameAreaIp\":\"127.0.0.2\"}",
                sent.getAsJsonArray("datas").get(1).toString());

        // btn_reste finishes the result screen. Back on the list, btn_start starts the result
        // screen again, with a games extra of two entries.
        result.findViewById(R.id.btn_reste).performClick();
        assertTrue(result.isFinishing());
        games.findViewById(R.id.btn_start).performClick();
        assertEquals(2, ((ArrayList<?>) started(games, GamesTest2Activity.class)
                .getSerializableExtra("games")).size());
    }

    @Test
    public void startWithoutAGameAndAGameWithoutServersEachTellTheUser() throws Exception {
        servers = Servers.start();
        // Built with no Intent, the screen still loads its list from the server, but with no game
        // chosen a start only shows a toast.
        GamesTestActivity games = Robolectric.buildActivity(GamesTestActivity.class).setup().get();
        ListView list = rows(games, R.id.games_list);
        games.findViewById(R.id.btn_start).performClick();
        assertEquals("请选择要测试游戏", ShadowToast.getTextOfLatestToast());

        // The third game has no server data, so the tap ends in a toast after the reply instead of
        // a screen start; waitFor polls until that toast appears.
        list.getChildAt(2).performClick();
        StartExample.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "暂时没有该游戏的相关数据".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("暂时没有该游戏的相关数据", ShadowToast.getTextOfLatestToast());
        // Neither the empty start nor the empty game may have started another screen.
        assertNull(shadowOf(games).getNextStartedActivity());
    }

    @Test
    public void noGradeOrNoReplyShowsNoResult() throws Exception {
        // Game and area id 9 get no grade from the backend. The same Intent drives both halves of
        // this test: once with the backend up and once with it down.
        GameBean unknown = new GameBean();
        unknown.setId(9);
        unknown.setAreaId(9);
        ArrayList<GameBean> list = new ArrayList<>();
        list.add(unknown);
        Intent intent = new Intent().putExtra("games", list);

        servers = Servers.start();
        final GamesTest2Activity ungraded = Robolectric.buildActivity(GamesTest2Activity.class, intent).setup().get();
        StartExample.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ungraded.findViewById(R.id.no_result).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, ungraded.findViewById(R.id.no_result).getVisibility());
        // With the backend up, an empty grade shows no_result without any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Stopping here and clearing the field leaves the second screen with no server to answer,
        // and keeps the After hook from stopping again.
        servers.stop();
        servers = null;

        final GamesTest2Activity down = Robolectric.buildActivity(GamesTest2Activity.class, intent).setup().get();
        StartExample.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Any toast ends the wait; the next assertion checks that it is the failure text.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("获取失败,请重试...", ShadowToast.getTextOfLatestToast());
        // On failure the result list is hidden and no_result is shown instead.
        assertEquals(View.VISIBLE, down.findViewById(R.id.no_result).getVisibility());
        assertEquals(View.GONE, down.findViewById(R.id.games_reult_list).getVisibility());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Joins name, address and grade with single spaces, the form of the expected strings in the
     * first test.
     */
    static String row(View row) {
        return text(row, R.id.game_name) + " " + text(row, R.id.game_ip) + " " + text(row, R.id.game_result);
    }

    /** The rows of a list on the screen, once the server's reply has filled it. */
    static ListView rows(Activity activity, int id) throws Exception {
        // getRefreshableView is the plain ListView inside the pull-to-refresh wrapper. Waiting for
        // a child means rows have been laid out, not only that data came back.
        final ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        StartExample.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return list;
    }

    /** The next screen of this class that the activity starts, waiting for the server's reply. */
    static Intent started(final Activity activity, final Class<?> screen) throws Exception {
        // A one-element array, because the anonymous Callable can only capture effectively final
        // locals.
        final Intent[] found = new Intent[1];
        StartExample.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll consumes started Intents until one for screen appears, skipping the
                // others. getNextStartedActivity removes what it returns, so later polls continue
                // from where this one stopped.
                for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    if (i.getComponent().getClassName().equals(screen.getName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        // If the wait ends with nothing found, this compares the expected name with null, before
        // found[0] is dereferenced.
        assertEquals(screen.getName(), found[0] == null ? null : found[0].getComponent().getClassName());
        return found[0];
    }
}
