/*
 * Robolectric tests of the drawer screens, the More tab, the statistics menus and the screens
 * reached only by an Intent. They cover notices and announcements with paging and an offline
 * cache, the update check and its download, feedback checks, help questions and broadband plans.
 * Each test starts with the log file deleted, the xUtils database dropped and fresh Servers
 * running. open, assertLeads and drain move between screens through the Intents Robolectric
 * records. pull, pullUp and pullDown feed touch drags into pull-to-refresh lists, and settle and
 * idle run the main looper so replies from background threads arrive.
 */
package com.elvono.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvono.internet.activity.AboutActivity;
import com.elvono.internet.activity.ChangeMsgActivity;
import com.elvono.internet.activity.DiagonsisResultActivity;
import com.elvono.internet.activity.EmaiLActivity;
import com.elvono.internet.activity.FeedbackActivity;
import com.elvono.internet.activity.FindPSDActivity;
import com.elvono.internet.activity.HistorySpeedActivity;
import com.elvono.internet.activity.MessageActivity;
import com.elvono.internet.activity.MoreActivity;
import com.elvono.internet.activity.Problem2Activity;
import com.elvono.internet.activity.ProblemActivity;
import com.elvono.internet.activity.SetingActivity;
import com.elvono.internet.activity.SetingInterActivity;
import com.elvono.internet.activity.StatisticsActivity;
import com.elvono.internet.activity.TestPingActivity;
import com.elvono.internet.activity.TestPingTwoActivity;
import com.elvono.internet.activity.TestSpeedActivity;
import com.elvono.internet.activity.UpDateDetails;
import com.elvono.internet.activity.UpdateActivity;
import com.elvono.internet.activity.WebActivity;
import com.elvono.internet.activity.WebSiteTestSpeedActivity;
import com.elvono.internet.activity.WebsiteSpeedActivity;
import com.elvono.internet.app.App;
import com.elvono.internet.bean.AnnoBean;
import com.elvono.internet.bean.NoticeBean;
import com.elvono.internet.dialog.StatisticsDialog;
import com.elvono.internet.dialog.TestSpeedDialog;
import com.elvono.internet.service.UpdateService;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import stubs.Servers;

/** The drawer's screens, the notices, the More tab and the screens that are opened only by an Intent. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    /**
     * The log file is deleted before and after each test, so one test's entry cannot satisfy
     * another's check.
     */
    static final File LOG = new File("/sdcard/Test/InterManage.txt");
    Servers servers;

    @Before
    public void start() throws Exception {
        LOG.delete();
        // xUtils keeps its database open across tests: start each test with no cache
        x.getDb(((App) RuntimeEnvironment.getApplication()).getDaoConfig()).dropDb();
        servers = Servers.start();
    }

    @After
    public void stop() {
        servers.stop();
        LOG.delete();
        // File.delete removes a directory only when it is empty, so these calls leave the folders
        // in place if anything else is inside.
        LOG.getParentFile().delete();
        LOG.getParentFile().getParentFile().delete();
    }

    @Test
    public void noticesAndAnnouncementsPageByIdAndStayInTheCacheForOffline() throws Exception {
        MainActivity main = StartExample.launch();
        final MessageActivity msg = open(main, R.id.title_right, MessageActivity.class);
        // Page 0 is the notices list and page 1 the announcements. Both load together, so the wait
        // covers both counts.
        final ListView notices = list(msg, 0);
        StartExample.waitFor(() -> count(notices) == 5 && count(list(msg, 1)) == 2);
        assertEquals(5, count(notices));
        assertEquals("宽带资费调整通知", ((TextView) notices.getChildAt(0).findViewById(R.id.notice_name)).getText().toString());
        assertEquals("用户协议更新公告", ((AnnoBean) list(msg, 1).getAdapter().getItem(0)).getName());
        // drain first, so the Intent read after the tap is the notice's own.
        drain(msg);
        notices.getChildAt(0).performClick();
        Intent web = shadowOf(msg).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/Demo/pages/notice.html?id=8", web.getStringExtra("url"));
        // title_center2 switches the pager to its second page.
        msg.findViewById(R.id.title_center2).performClick();
        assertEquals(1, ((ViewPager) msg.findViewById(R.id.pager)).getCurrentItem());

        // Pulling up asks for older notices. The list grows from five to six, and the cache then
        // holds all six notices next to the two announcements.
        pullUp(notices);
        StartExample.waitFor(() -> count(notices) == 6);
        // Compared as exact JSON text, so the order of the request's keys matters.
        assertEquals("{\"op\":\"queryAnnouncement\",\"tagEnd\":\"3\",\"type\":1,\"flag\":2,\"id\":2,\"pageSize\":5}",
                servers.backend.last("queryAnnouncement").toString());
        assertEquals("系统维护通知", ((NoticeBean) notices.getAdapter().getItem(5)).getName());
        DbManager db = x.getDb(((App) msg.getApplication()).getDaoConfig());
        assertEquals(6, db.selector(NoticeBean.class).findAll().size());
        assertEquals(2, db.selector(AnnoBean.class).findAll().size());

        // offline: the pull down keeps the cache and shows it (in the cache's id order) when the request fails
        offline();
        pullDown(notices);
        pull((View) notices.getParent(), -300); // a scroll while the reply is awaited
        StartExample.waitFor(() -> count(notices) == 6);
        assertEquals(6, count(notices));
        assertEquals("系统维护通知", ((NoticeBean) notices.getAdapter().getItem(0)).getName());
    }

    @Test
    public void offlineWithNoCacheTheNoticesStayEmptyAndAPullDownDoesNotCrash() throws Exception {
        offline();
        final MessageActivity msg = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // settle lets the failed start-up requests finish before the pulls are tried.
        settle();
        pullDown(list(msg, 0));
        pullDown(list(msg, 1));
        settle();
        assertEquals(0, count(list(msg, 0)));
        assertEquals(0, count(list(msg, 1)));
    }

    @Test
    public void updateOffersTheNewerVersionDownloadsItRejectsAForeignPackageAndLogsTheUpdate() throws Exception {
        MainActivity main = StartExample.launch();
        final UpdateActivity update = open(main, R.id.menu_update, UpdateActivity.class);
        // The current version comes from the app itself and is shown at once. The button label
        // changes only when the appUgrade reply offers a newer version, hence the wait on its
        // prefix.
        assertEquals("当前版本1.0", text(update, R.id.img_texttwo));
        StartExample.waitFor(() -> text(update, R.id.btn_update).startsWith("马上"));
        assertEquals("马上升级1.1", text(update, R.id.btn_update));
        // The recorded request reports version code 1, version name 1.0 and the device's address.
        JsonObject sent = servers.backend.last("appUgrade");
        assertEquals(1, sent.get("currentVersion").getAsInt());
        assertEquals("1.0", sent.get("currentVersionName").getAsString());
        assertEquals("127.0.0.1", sent.get("ip").getAsString());

        update.findViewById(R.id.btn_update).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请升级APP至版本1.1", shadowOf(dialog).getTitle().toString());
        // The storage state is set after the dialog appears and before its positive button is
        // pressed. The next test leaves storage unmounted and gets the storage toast from that
        // same press.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartExample.waitFor(() -> "下载失败，请检查网络和SD卡".equals(ShadowToast.getTextOfLatestToast()));
        // the stand-in's file is no package of this app: deleted, and no installer
        assertEquals("下载失败，请检查网络和SD卡", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "gdwl.apk").exists());
        // The progress dialog is looked up among all dialogs shown in this test, and must be
        // closed once the download has ended.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertEquals("亲，努力下载中。。。", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        // Every started Intent is consumed. None may carry a MIME type, which an install request
        // for the downloaded package would set.
        for (Intent started; (started = shadowOf(update).getNextStartedActivity()) != null; ) {
            assertNull(started.getType());
        }

        // Tapping the version text opens UpDateDetails, which shows the update's notes.
        UpDateDetails details = open(update, R.id.img_texttwo, UpDateDetails.class);
        assertEquals("修复若干问题，提升测速稳定性。", text(details, R.id.updateDetails));
    }

    @Test
    public void updateWithoutStorageOrWithoutServer() throws Exception {
        final UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        StartExample.waitFor(() -> text(update, R.id.btn_update).startsWith("马上"));
        update.findViewById(R.id.btn_update).performClick();
        // Storage is not mounted here, so the positive button only shows the storage toast and
        // writes nothing to the log.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("SD卡不可用，请插入SD卡", ShadowToast.getTextOfLatestToast());
        assertFalse(LOG.exists());
        // the service reads the plain http address: the stand-in's file there has no "&" fields
        UpdateService service = new UpdateService(update);
        // getUpdeteBean is called directly on the test thread, so its exception reaches
        // assertThrows. With the backend up it throws ArrayIndexOutOfBoundsException, and after
        // the backend stops, ConnectException.
        assertThrows(ArrayIndexOutOfBoundsException.class, service::getUpdeteBean);

        servers.backend.stop();
        assertThrows(ConnectException.class, service::getUpdeteBean);
        // A screen started with no backend ends with the no-update label, and its button then only
        // shows a toast.
        final UpdateActivity noServer = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        StartExample.waitFor(() -> text(noServer, R.id.btn_update).equals("暂无升级"));
        noServer.findViewById(R.id.btn_update).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDownloadCutOffClosesItsProgress() throws Exception {
        final UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        StartExample.waitFor(() -> text(update, R.id.btn_update).startsWith("马上"));
        servers.backend.stop();
        // the file host sends the headers and a first part, then the connection drops
        final ServerSocket host = new ServerSocket(8080, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket s = host.accept()) {
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
                s.getOutputStream().write(new byte[1000]);
                Thread.sleep(300);
                s.setSoLinger(true, 0); // the close resets the connection
            } catch (Exception e) {
            }
        }).start();
        update.findViewById(R.id.btn_update).performClick();
        // Storage is mounted after the tap that shows the dialog and before its positive button,
        // which starts the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartExample.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Closing the listener frees the port for later tests.
        host.close();
        assertEquals("下载失败，请检查网络和SD卡", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get().isShowing());
    }

    @Test
    public void feedbackSendsTheChosenCategoryAndCloses() throws Exception {
        MainActivity main = StartExample.launch();
        FeedbackActivity feedback = open(main, R.id.menu_feedback, FeedbackActivity.class);
        type(feedback, R.id.feedback_msg, "测速结果一直偏低");
        type(feedback, R.id.feedback_name, "张三");
        type(feedback, R.id.feedback_num, "13800000000");
        // feedback_btn3 picks the third category, which the request sends as type 3.
        feedback.findViewById(R.id.feedback_btn3).performClick();
        feedback.findViewById(R.id.btn_sub).performClick();
        // The screen finishes only after the reply, so the wait is on isFinishing.
        StartExample.waitFor(() -> feedback.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = servers.backend.last("submitSuggest");
        assertEquals(3, sent.get("type").getAsInt());
        assertEquals("测速结果一直偏低", sent.get("content").getAsString());
        assertEquals("张三", sent.get("submitter").getAsString());
        assertEquals("13800000000", sent.get("contactWay").getAsString());
    }

    @Test
    public void feedbackChecksContentNameAndNumberInTurn() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Each row holds content, name, number and the expected toast. Each case breaks one field:
        // content of 3 characters is under 6, an empty name, an 11-character name, and a 10-digit
        // number.
        String[][] cases = {
                {"太慢了", "张三", "13800000000", "输入的内容不少于6个字"},
                {"测速结果一直偏低", "", "13800000000", "请输入合适的用户名"},
                {"测速结果一直偏低", "一二三四五六七八九十一", "13800000000", "请输入合适的用户名"},
                {"测速结果一直偏低", "张三", "1380000000", "请输入正确的电话号码"}};
        for (String[] c : cases) {
            type(feedback, R.id.feedback_msg, c[0]);
            type(feedback, R.id.feedback_name, c[1]);
            type(feedback, R.id.feedback_num, c[2]);
            feedback.findViewById(R.id.btn_sub).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected cases reached the backend.
        assertNull(servers.backend.last("submitSuggest"));
    }

    @Test
    public void builtInQuestionsOpenOneAtATime() throws Exception {
        MainActivity main = StartExample.launch();
        ProblemActivity problem = open(main, R.id.meun_problem, ProblemActivity.class);
        ExpandableListView list = (ExpandableListView) problem.findViewById(R.id.ex_listproblem);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // Clicking flat position 0 expands group 0. Its one child then sits at position 1, so flat
        // position 2 is group 1, and expanding it collapses group 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(list.isGroupExpanded(0));
        // idle lays out the expanded child row before the next click reads flat positions.
        idle();
        list.performItemClick(list.getChildAt(2), 2, 1);
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
    }

    @Test
    public void helpCentreFromTheLoginScreenShowsTheServersQuestions() throws Exception {
        MainActivity main = StartExample.launch();
        main.findViewById(R.id.out_login).performClick();
        // out_login starts LoginActivity for a result, and that Intent builds the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        final Problem2Activity help = open(login, R.id.btn_loginhelp, Problem2Activity.class);
        final ListView list = (ListView) help.findViewById(R.id.problem_list);
        StartExample.waitFor(() -> count(list) == 3);
        // The question list is requested with type 5.
        assertEquals(5, servers.backend.last("getQuestions").get("type").getAsInt());
        View row = list.getChildAt(0);
        assertEquals("测速结果偏低怎么办？", ((TextView) row.findViewById(R.id.problem_title)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.problem_context).getVisibility());
        row.performClick();
        idle();
        // The row is looked up again after idle, once the list has redrawn after the tap.
        TextView answer = (TextView) list.getChildAt(0).findViewById(R.id.problem_context);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("关闭其他正在下载的应用，靠近路由器后重新测速。", answer.getText().toString().trim());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        MainActivity main = StartExample.launch();
        AboutActivity about = open(main, R.id.menu_about, AboutActivity.class);
        assertEquals("1.0", text(about, R.id.img_texttwo));
    }

    @Test
    public void broadbandPlansAllowOneChoice() throws Exception {
        MainActivity main = StartExample.launch();
        SetingInterActivity plans = open(main, R.id.menu_seting, SetingInterActivity.class);
        GridView grid = (GridView) plans.findViewById(R.id.gv_list);
        assertEquals(3, grid.getChildCount());
        CheckBox first = (CheckBox) grid.getChildAt(0).findViewById(R.id.btn_html);
        assertEquals("20M\n全享60元/月0", first.getText().toString());
        first.performClick();
        idle();
        ((CheckBox) grid.getChildAt(2).findViewById(R.id.btn_html)).performClick();
        idle();
        // Checking the third plan unchecks the first, so only one plan stays chosen.
        assertFalse(((CheckBox) grid.getChildAt(0).findViewById(R.id.btn_html)).isChecked());
        assertTrue(((CheckBox) grid.getChildAt(2).findViewById(R.id.btn_html)).isChecked());
    }

    /**
     * ROWS and ROW_SCREENS pair by index: the row at position i must start the screen at position
     * i.
     */
    static final int[] ROWS = {R.id.about_us, R.id.problem, R.id.feedback, R.id.update, R.id.change_msg,
            R.id.email_adress, R.id.find_psd};
    static final List<Class<?>> ROW_SCREENS = Arrays.asList(AboutActivity.class, ProblemActivity.class,
            FeedbackActivity.class, UpdateActivity.class, ChangeMsgActivity.class, EmaiLActivity.class,
            FindPSDActivity.class);

    @Test
    public void settingsHubAndMoreTabLeadToTheirSevenScreens() throws Exception {
        SetingActivity hub = Robolectric.buildActivity(SetingActivity.class).setup().get();
        // The decor view is the root, so findViewById searches the whole window.
        assertLeads(hub, hub.getWindow().getDecorView(), ROWS, ROW_SCREENS);

        MainActivity main = StartExample.launch();
        main.findViewById(R.id.btn_more).performClick();
        idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // btn_more moves the pager to item 3, the fourth page, which carries the same seven rows.
        assertEquals(3, pager.getCurrentItem());
        assertLeads(main, pager, ROWS, ROW_SCREENS);
    }

    @Test
    public void hotspotDevicesShowAsAList() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The pattern is a bracketed, comma-separated list of IP and MAC pairs. It also matches an
        // empty pair of brackets, so a device with no clients passes.
        assertTrue(text(more, R.id.msg).matches("\\[(IP:\\S+ MAC:\\S+(, )?)*\\]"));
    }

    /**
     * STATS and STAT_SCREENS pair by index. The last two rows both lead to DiagonsisResultActivity
     * and differ only in their result extra.
     */
    static final int[] STATS = {R.id.statistics_one, R.id.statistics_two, R.id.statistics_three,
            R.id.statistics_four, R.id.statistics_five, R.id.statistics_six, R.id.statistics_seven};
    static final List<Class<?>> STAT_SCREENS = Arrays.asList(WebSiteTestSpeedActivity.class,
            TestPingActivity.class, TestPingTwoActivity.class, HistorySpeedActivity.class,
            WebsiteSpeedActivity.class, DiagonsisResultActivity.class, DiagonsisResultActivity.class);

    @Test
    public void statisticsMenuAndItsTwoDialogsLeadToTheirScreens() throws Exception {
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        List<Intent> sent = assertLeads(stats, stats.getWindow().getDecorView(), STATS, STAT_SCREENS);
        // Each default is the opposite of the expected value, so an assertion fails if the extra
        // is missing.
        assertFalse(sent.get(5).getBooleanExtra("result", true));
        assertTrue(sent.get(6).getBooleanExtra("result", false));

        Activity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // speedRows[0] starts TestSpeedActivity, and speedRows[i] for i of 1 and up matches
        // STAT_SCREENS[i - 1]. A new dialog is shown for each click because a click closes it.
        int[] speedRows = {R.id.test_speed_title, R.id.statistics_one, R.id.statistics_two,
                R.id.statistics_three, R.id.statistics_four, R.id.statistics_five};
        for (int i = 0; i < speedRows.length; i++) {
            Dialog menu = new TestSpeedDialog(host);
            menu.show();
            menu.findViewById(speedRows[i]).performClick();
            assertFalse(menu.isShowing());
            assertEquals(i == 0 ? TestSpeedActivity.class : STAT_SCREENS.get(i - 1),
                    screen(shadowOf(host).getNextStartedActivity()));
        }
        for (int i = 0; i < 2; i++) {
            Dialog results = new StatisticsDialog(host);
            results.show();
            // StatisticsDialog holds the two result rows STATS[5] and STATS[6]. The default i == 0
            // is again the opposite of the expected value.
            results.findViewById(STATS[5 + i]).performClick();
            assertFalse(results.isShowing());
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(DiagonsisResultActivity.class, screen(next));
            assertEquals(i == 1, next.getBooleanExtra("result", i == 0));
        }
    }

    /** Clicks each row under root and checks the screen it starts; returns the Intents. */
    static List<Intent> assertLeads(Activity activity, View root, int[] rows, List<Class<?>> screens) throws Exception {
        // One Intent per row, in row order. drain before each click keeps late start-up Intents
        // from being taken for this row's.
        Intent[] sent = new Intent[rows.length];
        for (int i = 0; i < rows.length; i++) {
            drain(activity);
            root.findViewById(rows[i]).performClick();
            sent[i] = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens.get(i), screen(sent[i]));
        }
        return Arrays.asList(sent);
    }

    /** Forgets the screens started so far (the start-up's timers start some late). */
    static void drain(Activity activity) {
        // getNextStartedActivity removes what it returns, so looping until null empties the queue.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    static Class<?> screen(Intent intent) throws Exception {
        // Turns the component's class name back into a Class, so assertions compare Class objects;
        // an unknown name throws ClassNotFoundException.
        return Class.forName(intent.getComponent().getClassName());
    }

    /** Clicks the view and opens the screen it starts. */
    static <T extends Activity> T open(Activity from, int id, Class<T> screen) throws Exception {
        drain(from);
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen, screen(next));
        // The captured Intent gives the new screen the extras the tap put into it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Lets replies that are not shown on screen (failed requests) arrive and run. */
    static void settle() throws Exception {
        // Ten rounds of a 100 ms sleep and a main-looper idle, about one second, so a reply posted
        // from a background thread has time to arrive and run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No network and no server: every request fails. */
    void offline() {
        // Stops only the backend, and clears the active network info so the connectivity check
        // reports no network as well.
        servers.backend.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static ListView list(MessageActivity msg, int page) {
        ViewPager pager = (ViewPager) msg.findViewById(R.id.pager);
        // Each pager page holds its own message_list. The wrapper's refreshable view is the
        // ListView that is counted and pulled.
        return ((PullToRefreshListView) pager.getChildAt(page).findViewById(R.id.message_list)).getRefreshableView();
    }

    static int count(ListView list) {
        // Counts adapter items rather than laid-out children, so rows off screen count too.
        return list.getAdapter().getCount();
    }

    static void pullDown(ListView list) {
        // Selecting the first row puts the list at its top, where a downward drag on the wrapper
        // starts a refresh.
        list.setSelection(0);
        idle();
        pull((View) list.getParent(), 300);
    }

    /** Scrolls to the end first, as a user would, then pulls up. */
    static void pullUp(ListView list) {
        // The list is scrolled to its last row first, so the upward drag reaches the end that
        // loads more.
        list.setSelection(list.getCount() - 1);
        idle();
        pull((View) list.getParent(), -300);
    }

    /** A drag of dy pixels on the pull-to-refresh view (positive = down), as a finger does it. */
    static void pull(View view, float dy) {
        // All six events share down time t. Five moves at t+10 to t+50 each add a fifth of dy; for
        // dy 300 from a y of 500 they go 560, 620, 680, 740 and 800. UP follows at t+60 at y+dy.
        long t = SystemClock.uptimeMillis();
        // The drag runs down the centre of the view, so it lands inside the wrapper whatever its
        // size.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
