/*
 * Checks MainActivity's tab bar and side drawer under Robolectric. Before each test a fresh set of
 * servers is started and the main activity launched, and after each test the servers are stopped.
 * One test clicks the four tabs in turn and reads the pager page, the centre title, the two side
 * buttons' visibility and each tab's text colour and top icon. The other test opens the drawer by
 * advancing the main looper and drawing frames. It then clicks each menu entry and the message
 * button, and checks the class of the activity each click starts.
 */
package com.elvono.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvono.internet.activity.AboutActivity;
import com.elvono.internet.activity.FeedbackActivity;
import com.elvono.internet.activity.MessageActivity;
import com.elvono.internet.activity.ProblemActivity;
import com.elvono.internet.activity.SetingInterActivity;
import com.elvono.internet.activity.TestSpeedHistoryActivity;
import com.elvono.internet.activity.TestSpeedStartActivity;
import com.elvono.internet.activity.UpdateActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Servers;

/** The tab bar and the side menu of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private Servers servers;
    private MainActivity main;

    @Before
    public void launch() throws Exception {
        // The servers start before the activity is launched, and only the servers are stopped in
        // @After.
        servers = Servers.start();
        main = StartExample.launch();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    // Each tab shows its page, marks itself (icon colour, text colour) and sets the title; the
    // drawer and message buttons show on the home tab only.
    @Test
    public void tabBarSwitchesPageTitleAndMarkedTab() {
        RadioGroup group = (RadioGroup) main.findViewById(R.id.group);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Both arrays are indexed by tab position: titles holds each tab's expected centre title,
        // and checked holds the icon a tab shows only while it is marked.
        int[] titles = {R.string.main_title, R.string.main_title2, R.string.main_title3, R.string.main_title4};
        int[] checked = {R.mipmap.main_check, R.mipmap.diagnose_check, R.mipmap.speed_check, R.mipmap.more_check};
        // Tabs are visited in the order 1, 2, 3, 0. The last click moves back to the first page,
        // so tab 0's title, icon and visible side buttons are checked after they have been changed
        // away.
        for (int tab : new int[]{1, 2, 3, 0}) {
            group.getChildAt(tab).performClick();
            // Idling the main looper runs the work the click posted, so the page, the title and
            // the marks are settled before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, pager.getCurrentItem());
            assertEquals(main.getString(titles[tab]), ((TextView) main.findViewById(R.id.title_center)).getText().toString());
            // Only tab 0 shows the left and right title buttons. For tab 2, shown is View.GONE and
            // both buttons must be gone.
            int shown = tab == 0 ? View.VISIBLE : View.GONE;
            assertEquals(shown, main.findViewById(R.id.title_left).getVisibility());
            assertEquals(shown, main.findViewById(R.id.title_right).getVisibility());
            for (int i = 0; i < 4; i++) {
                RadioButton button = (RadioButton) group.getChildAt(i);
                // Every button is checked after each click, not just the clicked one, so a mark
                // left on the previous tab fails. The marked tab's text is #FFB300 and every other
                // tab's is white.
                assertEquals(i == tab ? Color.parseColor("#FFB300") : Color.WHITE, button.getCurrentTextColor());
                // Index 1 of getCompoundDrawables is the top drawable (the order is left, top,
                // right, bottom). The shadow reports the resource it was created from, and that
                // must be the tab's check icon exactly when i is the marked tab.
                assertEquals(i == tab, shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId() == checked[i]);
            }
        }
    }

    // The drawer button opens the side menu, and each of its entries (and the message button)
    // opens its screen.
    @Test
    public void sideMenuOpensEachOfItsScreens() {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_dl);
        // The drawer must start closed, so the later isDrawerOpen proves that the click opened it.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        main.findViewById(R.id.title_left).performClick();
        // the drawer slides in frame by frame: let the frames be drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each advance the looper clock by 960 ms. Each frame draws the whole
        // decor view, so the drawer's slide is stepped through to the end.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The entries and screens arrays are parallel: entry i must start screens[i]. title_right,
        // the message button, is placed last.
        int[] entries = {R.id.menu_speed, R.id.menu_seting, R.id.menu_history, R.id.meun_problem, R.id.menu_update,
                R.id.menu_feedback, R.id.menu_about, R.id.title_right};
        Class<?>[] screens = {TestSpeedStartActivity.class, SetingInterActivity.class, TestSpeedHistoryActivity.class, ProblemActivity.class,
                UpdateActivity.class, FeedbackActivity.class, AboutActivity.class, MessageActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // getNextStartedActivity consumes the intent it returns, so each click is checked
            // against the intent that click produced and not against an earlier one.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
