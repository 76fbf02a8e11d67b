/*
 * Drives the app through Robolectric the way a user would: tap views, then wait on the main looper
 * until a toast, a finishing activity or a view's text shows the outcome. Each test gets servers
 * from Servers.start() before it and stops them after. servers.backend.last(name) returns a
 * JsonObject of what the app sent under that request name, or null when nothing was sent, and
 * received.clear() forgets earlier requests. The helpers chain together: openLogin launches
 * MainActivity once into main, loggedIn registers and logs in through it, and openProfile builds
 * on loggedIn. Later steps therefore share main and its drawer.
 */
package com.elvono.internet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvono.internet.activity.ChangeMsgActivity;
import com.elvono.internet.activity.ChangeUserActivity;
import com.elvono.internet.activity.EmaiLActivity;
import com.elvono.internet.activity.FindPSDActivity;
import com.elvono.internet.activity.UserActivity;
import com.elvono.internet.activity.WebActivity;
import com.elvono.internet.app.App;
import com.elvono.internet.notification.CloseNoticeBroadcastReceiver;
import com.elvono.internet.webservice.SimpleHttpsCallback;
import com.elvono.internet.webservice.WebServiceRequest;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.Servers;

/** Start and accounts, run as a user does against the stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * The account used throughout: a 10-character name and a 7-character password, both accepted
     * where the refused rows below are not.
     */
    private static final String NAME = "zhangsan01";
    private static final String PSD = "secret1";

    private Servers servers;
    /**
     * The MainActivity the helpers share. JUnit creates a new test object for each test, so it
     * starts null every time until openLogin or StartExample.launch fills it.
     */
    private MainActivity main;

    @Before
    public void startServers() throws Exception {
        servers = Servers.start();
    }

    @After
    public void stopServers() {
        // Stops whichever set the field holds, including one that a test restarted.
        servers.stop();
    }

    // A later start (LadingActivity has run once) shows the splash: a countdown on the skip
    // button, then MainActivity after five seconds; a tap on the button goes there at once, once.
    @Test
    public void laterStartShowsTheSplashCountdownThenMainOrSkipsToMain() throws Exception {
        grantPermissions();
        // Running LadingActivity once is what makes the WelcomeActivity below a later start. 3 s
        // of main-looper time let it start MainActivity.
        LadingActivity lading = Robolectric.buildActivity(LadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(lading).getNextStartedActivity().getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Button skip = (Button) welcome.findViewById(R.id.welcome_btn);
        // Right after setup the button reads 4 s. 2 s later it reads 2 s, and nothing has been
        // started yet.
        assertEquals("跳过4s", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("跳过2s", skip.getText().toString());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // 3 more seconds pass the five-second mark: the label changes, MainActivity starts and the
        // splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("正在跳转", skip.getText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // After the tap, idling past the five-second mark must start nothing more, so the
        // countdown no longer navigates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    // First start: LadingActivity opens once, with the permissions already held and when
    // the user allows them; a refusal asks again and opens nothing.
    @Test
    public void firstStartOpensLadingOnceWhetherPermissionsAreHeldOrAllowed() {
        grantPermissions();
        // Robolectric gives each test a fresh application, so this is a first start, and with the
        // permissions held it goes straight to LadingActivity.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LadingActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // Without READ_PHONE_STATE the screen asks instead. Robolectric records the request as a
        // started activity with the platform's REQUEST_PERMISSIONS action.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent request = shadowOf(welcome).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        // Delivers a denial the way the platform returns it: a result intent carrying the
        // permission names and their results.
        shadowOf(welcome).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        // The denial leads to a second request, and still no LadingActivity.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(welcome).getNextStartedActivity().getAction());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        grantPermissions();
        // Grants the permissions for real first, so the permission state matches the answer, then
        // calls the callback directly with request code 100 and a grant.
        welcome.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LadingActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    // Register from the login screen; the terms link opens the bundled page.
    @Test
    public void registerSendsTheAccountAndKeepsTheServersMark() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_regist).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);

        TextView terms = (TextView) register.findViewById(R.id.xieyi);
        Spanned text = (Spanned) terms.getText();
        // Invoking the span's onClick is what a tap on the terms link does.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        WebActivity web = next(register, WebActivity.class);
        assertEquals("服务协议", ((TextView) web.findViewById(R.id.title_center)).getText().toString());
        // The WebView's last loaded address is the about page bundled in the app's assets.
        assertEquals("file:///android_asset/web/about.htm", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        fillRegister(register, NAME, PSD, PSD, true);
        // The reply arrives asynchronously, so the test waits until the screen finishes.
        waitFor(finishing(register));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = servers.backend.last("register");
        assertEquals(NAME, sent.get("uid").getAsString());
        // The password goes out as the lowercase hex MD5 that md5() computes.
        assertEquals(md5(PSD), sent.get("pwd").getAsString());
        // customerMark is sent empty at registration, yet afterwards the uuid preference holds a
        // 32-character mark.
        assertEquals("", sent.get("customerMark").getAsString());
        String mark = register.getSharedPreferences("uuid", Context.MODE_PRIVATE).getString("uuid", "");
        assertEquals(32, mark.length());
    }

    // Rules: each refused input toasts and sends nothing; a refused account says so.
    @Test
    public void registerRefusesBadInputAndReportsAFailedReply() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row holds a name, a password, the repeat and the expected toast. Names of 5 and 25
        // characters and passwords of 5 and 21 characters are refused, as is a repeat with one
        // extra character.
        String[][] refused = {
                {"", PSD, PSD, "用户名或者密码不能为空"},
                {"short", PSD, PSD, "账号或密码格式不正确请重新输入"},
                {"abcdefghijklmnopqrstuvwxy", PSD, PSD, "账号或密码格式不正确请重新输入"},
                {NAME, "12345", "12345", "账号或密码格式不正确请重新输入"},
                {NAME, "123456789012345678901", "123456789012345678901", "账号或密码格式不正确请重新输入"},
                {NAME, PSD, PSD + "x", "两次输入的密码不一致,请重新填写"},
        };
        for (String[] r : refused) {
            fillRegister(register, r[0], r[1], r[2], true);
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
        }
        // Valid fields with the terms box unchecked are refused too.
        fillRegister(register, NAME, PSD, PSD, false);
        assertEquals("当前协议未选中,不能注册...", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts reached the server.
        assertNull(servers.backend.last("register"));

        fillRegister(register, NAME, PSD, PSD, true);
        waitFor(finishing(register));
        // A second registration of the same name is refused by the server, and the screen stays
        // open.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegister(again, NAME, PSD, PSD, true);
        waitFor(toastIs("注册失败"));
        assertFalse(again.isFinishing());
    }

    // Log in from the drawer; the drawer then shows the user and offers logout.
    @Test
    public void loginFromTheDrawerShowsTheUserThere() throws Exception {
        LoginActivity login = openLogin();
        register(login, NAME, PSD);
        logIn(login, NAME, PSD);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = servers.backend.last("login");
        assertEquals(NAME, sent.get("uid").getAsString());
        assertEquals(md5(PSD), sent.get("pwd").getAsString());
        // Login keeps the name and the password hash in the user preferences.
        assertEquals(NAME, login.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_name", ""));
        assertEquals(md5(PSD), login.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_psd", ""));

        // The drawer fills in after login, so the test waits for the account number. The name
        // field shows the same text while no other name is set.
        waitFor(textIs(R.id.menu_usenum, NAME));
        assertEquals(NAME, text(R.id.menu_usename));
        assertEquals("退出登录", text(R.id.out_login));
        String mark = login.getSharedPreferences("uuid", Context.MODE_PRIVATE).getString("uuid", "");
        // getUser carries the mark kept in the uuid preference.
        assertEquals(mark, servers.backend.last("getUser").get("customerMark").getAsString());

        // the login screen fills in the last user's name, not the password
        LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(NAME, ((EditText) later.findViewById(R.id.login_name)).getText().toString());
        assertEquals("", ((EditText) later.findViewById(R.id.login_psd)).getText().toString());
    }

    // Rules: empty fields toast and send nothing; a wrong password and no server say so.
    @Test
    public void loginRefusesEmptyFieldsAndReportsAFailedReplyOrNoServer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty password is refused locally.
        fillLogin(login, NAME, "");
        assertEquals("用户名或者密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(servers.backend.last("login"));

        // The account was never registered in this test, so the server refuses the login.
        fillLogin(login, NAME, PSD);
        waitFor(toastIs("登录失败"));
        assertFalse(login.isFinishing());

        // With the servers down the request fails outright and gets its own toast. Restarting
        // afterwards leaves @After a running set to stop.
        servers.stop();
        fillLogin(login, NAME, PSD);
        waitFor(toastIs("登录失败,请检查网络"));
        assertFalse(login.isFinishing());
        servers = Servers.start();
    }

    // Both drawer entries log out: the server is told, the drawer shows logged out and the
    // name stays away on the next resume.
    @Test
    public void logoutFromEitherDrawerEntryShowsLoggedOut() throws Exception {
        loggedIn();
        // Each pass logs out through one entry, then logs back in so the next entry starts from a
        // logged-in drawer.
        for (int entry : new int[]{R.id.out_login, R.id.menu_logout}) {
            main.findViewById(entry).performClick();
            waitFor(toastIs("退出成功"));
            assertEquals(NAME, servers.backend.last("exit").get("userID").getAsString());
            assertEquals("登录", text(R.id.out_login));
            assertEquals("", text(R.id.menu_usename));
            // Forgets earlier requests so the check below sees only what onResume sends.
            servers.backend.received.clear();
            main.onResume();
            // One second of looper time lets any request from onResume go out before the test
            // checks that none did.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(servers.backend.last("getUser"));
            assertEquals("", text(R.id.menu_usename));
            // openLogin reuses main, which now shows the login button again.
            logIn(openLogin(), NAME, PSD);
            waitFor(textIs(R.id.menu_usename, NAME));
        }
    }

    // A logout the server refuses (it no longer knows the account) leaves the drawer logged in.
    @Test
    public void aRefusedLogoutSaysSo() throws Exception {
        loggedIn();
        // The restart happens while the app still holds the login, so the logout goes to servers
        // that have not seen this account.
        servers.stop();
        servers = Servers.start();
        main.findViewById(R.id.menu_logout).performClick();
        waitFor(toastIs("退出失败"));
        assertEquals("退出登录", text(R.id.out_login));
        assertEquals(NAME, text(R.id.menu_usename));
    }

    // The profile opens from the drawer only when logged in, with the user's name.
    @Test
    public void profileOpensFromTheDrawerOnlyWhenLoggedIn() throws Exception {
        // Launched without logging in: the profile entry toasts and starts nothing.
        main = StartExample.launch();
        main.findViewById(R.id.user_msg).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // openProfile logs in through the main launched above, because openLogin launches only
        // when main is null.
        UserActivity user = openProfile();
        assertEquals(NAME, ((TextView) user.findViewById(R.id.user_name)).getText().toString());
        assertEquals(getString(R.string.user_msg), ((TextView) user.findViewById(R.id.title_center)).getText().toString());
    }

    // Change the name (a real name): the new name is sent, shown in the profile and then in
    // the drawer, with the account number under it.
    @Test
    public void changeUserNameSendsItAndShowsItInProfileAndDrawer() throws Exception {
        UserActivity user = openProfile();
        user.findViewById(R.id.change_username).performClick();
        // Peeking keeps the started intent for routing the result back, because next() below
        // consumes it.
        Intent asked = shadowOf(user).peekNextStartedActivityForResult().intent;
        ChangeUserActivity change = next(user, ChangeUserActivity.class);
        type(change, R.id.ed_username, "wangwu2024");
        change.findViewById(R.id.change_btn).performClick();
        waitFor(finishing(change));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = servers.backend.last("modifyUserInfo");
        assertEquals("wangwu2024", sent.get("userName").getAsString());
        assertEquals(mark(), sent.get("customerMark").getAsString());
        ShadowActivity result = shadowOf(change);
        // Hands the change screen's result to the profile, as the platform would on return.
        shadowOf(user).receiveResult(asked, result.getResultCode(), result.getResultIntent());
        assertEquals("wangwu2024", ((TextView) user.findViewById(R.id.user_name)).getText().toString());

        // onResume refreshes the drawer, which then shows the new name with the account number
        // still under it.
        main.onResume();
        waitFor(textIs(R.id.menu_usename, "wangwu2024"));
        assertEquals(NAME, text(R.id.menu_usenum));
    }

    // Rules: a name outside 6-24 characters is refused; a refused change says so.
    @Test
    public void changeUserNameRefusesBadLengthsAndReportsAFailedReply() throws Exception {
        ChangeUserActivity change = Robolectric.buildActivity(ChangeUserActivity.class).setup().get();
        // Lengths 5 and 25 are refused locally.
        for (String name : new String[]{"abcde", "abcdefghijklmnopqrstuvwxy"}) {
            type(change, R.id.ed_username, name);
            change.findViewById(R.id.change_btn).performClick();
            assertEquals("请输入符合规范的用户名", ShadowToast.getTextOfLatestToast());
        }
        assertNull(servers.backend.last("modifyUserInfo"));
        // No account exists in this test, so the server refuses a valid name and the screen stays
        // open.
        type(change, R.id.ed_username, "wangwu2024");
        change.findViewById(R.id.change_btn).performClick();
        waitFor(toastIs("修改失败"));
        assertFalse(change.isFinishing());
    }

    // The change sends both hashes and keeps the new password, so a second change and the
    // next login use it.
    @Test
    public void changePasswordSendsBothHashesAndKeepsTheNewOne() throws Exception {
        UserActivity user = openProfile();
        user.findViewById(R.id.change_psd).performClick();
        ChangeMsgActivity change = next(user, ChangeMsgActivity.class);
        fillPassword(change, PSD, "newpass2", "newpass2");
        waitFor(finishing(change));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = servers.backend.last("modifyUserInfo");
        assertEquals(mark(), sent.get("customerMark").getAsString());
        assertEquals(md5(PSD), sent.get("pwd").getAsString());
        assertEquals(md5("newpass2"), sent.get("newPwd").getAsString());

        // The second change succeeds only if the first kept newpass2 as the current password.
        user.findViewById(R.id.change_psd).performClick();
        ChangeMsgActivity again = next(user, ChangeMsgActivity.class);
        fillPassword(again, "newpass2", "newpass3", "newpass3");
        waitFor(finishing(again));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The kept hash is that of the latest password.
        assertEquals(md5("newpass3"), user.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_psd", ""));
    }

    // Rules: each refused input toasts and sends nothing; a refused change says so.
    @Test
    public void changePasswordRefusesBadInputAndReportsAFailedReply() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds the user preferences directly, so the old-password check has a stored hash without
        // registering.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("user_name", NAME).putString("user_psd", md5(PSD)).commit();
        ChangeMsgActivity change = Robolectric.buildActivity(ChangeMsgActivity.class).setup().get();
        // Each row holds the old password, the new one, the repeat and the expected toast. A
        // 5-character repeat draws the format toast even when the new password itself is valid.
        String[][] refused = {
                {"", "", "", "请填写完整的信息"},
                {PSD, "12345", "12345", "新密码格式不正确请重新输入"},
                {PSD, "newpass2", "12345", "新密码格式不正确请重新输入"},
                {PSD, "123456789012345678901", "123456789012345678901", "新密码格式不正确请重新输入"},
                {"wrong12", "newpass2", "newpass2", "原始密码不正确"},
                {PSD, "newpass2", "newpass3", "两次输入的新密码不一致"},
                {PSD, PSD, PSD, "新密码不能与原始密码相同"},
        };
        for (String[] r : refused) {
            fillPassword(change, r[0], r[1], r[2]);
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused inputs reached the server.
        assertNull(servers.backend.last("modifyUserInfo"));
        fillPassword(change, PSD, "newpass2", "newpass2");
        waitFor(toastIs("修改失败"));
        // The server has no such account and refuses, so the stored hash stays the old one.
        assertEquals(md5(PSD), app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_psd", ""));
    }

    // A tap on the avatar offers camera or gallery; the picked image (a media document or
    // a plain media item) is shown and sent.
    @Test
    public void avatarTapOffersCameraOrGalleryAndSendsThePickedImage() throws Exception {
        // External storage is set as mounted before the camera flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] jpg = sampleImage();
        UserActivity user = openProfile();
        ImageView avatar = (ImageView) user.findViewById(R.id.user_img);
        File picked = new File(user.getCacheDir(), "picked.jpg");
        write(picked, jpg);
        // Registers MediaStoreStandIn under the media authority and points every image lookup at
        // the picked file.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").path = picked.getPath();

        // camera
        avatar.performClick();
        // The avatar tap shows a popup, and the shadow application hands back the latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_take_photo).performClick();
        // The take-photo button closes the popup.
        assertFalse(popup.isShowing());
        Intent camera = shadowOf(user).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Acts as the camera: writes the sample JPEG to the file named in EXTRA_OUTPUT and returns
        // RESULT_OK with no data, as a camera given an output file does.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        write(photo, jpg);
        shadowOf(user).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(avatarSent());
        // The avatar goes out Base64-encoded and decodes to the exact sample bytes.
        assertArrayEquals(jpg, Base64.decode(servers.backend.last("modifyUserInfo").get("avatar").getAsString(), Base64.DEFAULT));
        assertEquals(mark(), servers.backend.last("modifyUserInfo").get("customerMark").getAsString());
        // 16 is the sample image's width in pixels.
        waitFor(shows(avatar, 16));

        // gallery
        servers.backend.received.clear();
        // With the camera upload cleared, avatarSent below waits for the gallery one.
        avatar.performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent gallery = shadowOf(user).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery is asked for any image type.
        assertEquals("image/*", gallery.getType());
        // A documents-provider address with id 7; MediaStoreStandIn answers the lookup with the
        // picked file.
        Intent chosen = new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7"));
        shadowOf(user).receiveResult(gallery, Activity.RESULT_OK, chosen);
        waitFor(avatarSent());
        assertArrayEquals(jpg, Base64.decode(servers.backend.last("modifyUserInfo").get("avatar").getAsString(), Base64.DEFAULT));

        // Cleared again so the next wait sees only the third upload.
        servers.backend.received.clear();
        avatar.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        gallery = shadowOf(user).getNextStartedActivity();
        // The same pick given as a plain media item address, resolved through the same provider.
        shadowOf(user).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitFor(avatarSent());
        assertArrayEquals(jpg, Base64.decode(servers.backend.last("modifyUserInfo").get("avatar").getAsString(), Base64.DEFAULT));
    }

    // The drawer's avatar: a picked item that the media store has no row for is no path, not a crash.
    @Test
    public void drawerAvatarPickWithNoMediaRowDoesNotCrash() throws Exception {
        main = StartExample.launch();
        // NoRowStandIn under the norow authority returns an empty cursor. The test passes when
        // onActivityResult returns without throwing.
        Robolectric.setupContentProvider(NoRowStandIn.class, "norow");
        main.onActivityResult(MainActivity.SELECT_PIC, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://norow/7")));
    }

    // A SOAP service request goes under base's path, and a token error in its reply reaches the
    // caller as a failure.
    @Test
    public void aServiceRequestGoesUnderBaseAndATokenErrorReachesTheCallerAsAFailure() throws Exception {
        servers.stop();
        // One-element arrays let the handler and the callback store results that the test thread
        // then reads.
        final String[] path = {null};
        // After the servers are stopped, answers on loopback port 8880, records the request path
        // and replies with a SOAP envelope whose return text is TokenError.
        HttpServer soap = HttpServer.create(new InetSocketAddress("127.0.0.1", 8880), 0);
        soap.createContext("/", ex -> {
            path[0] = ex.getRequestURI().getPath();
            byte[] b = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><r><return>TokenError</return></r></s:Body></s:Envelope>").getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        soap.start();
        final Exception[] failed = {null};
        try {
            WebServiceRequest.getInstance(RuntimeEnvironment.getApplication()).send("login", new SimpleHttpsCallback() {
                @Override
                public void onFail(Exception e) {
                    failed[0] = e;
                }
            });
            // Waits until onFail has run with the exception.
            waitFor(() -> failed[0] != null);
        } finally {
            // Runs whether or not the wait passes, and the restart leaves @After a set to stop.
            soap.stop(0);
            servers = Servers.start();
        }
        // Checked after cleanup: the request went to this path on the server.
        assertEquals("/dbProxy-tsny/proxy/collection/cxf/", path[0]);
    }

    // The bind-e-mail and find-password screens open by an Intent as the
    // screens they are.
    @Test
    public void bindEmailAndFindPasswordOpenAsTheirScreens() {
        // Both screens are built from their class alone, without passing through any other screen.
        EmaiLActivity email = Robolectric.buildActivity(EmaiLActivity.class).setup().get();
        assertEquals(getString(R.string.email_adress), ((TextView) email.findViewById(R.id.title_center)).getText().toString());
        assertNotNull(email.findViewById(R.id.code_num));
        assertNotNull(email.findViewById(R.id.binding_email));
        FindPSDActivity find = Robolectric.buildActivity(FindPSDActivity.class).setup().get();
        assertEquals(getString(R.string.find_passd), ((TextView) find.findViewById(R.id.title_center)).getText().toString());
        assertNotNull(find.findViewById(R.id.find_newpsd));
        assertNotNull(find.findViewById(R.id.sure_change));
    }

    // The start asks for the address and keeps the answer in App.
    @Test
    public void startUpLooksUpTheAddressAndKeepsIt() throws Exception {
        main = StartExample.launch();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The address lookup runs asynchronously, so the test waits until App holds a
                // value.
                return App.getMyApplication().getIntranetIp() != null;
            }
        });
        // The start also requested getFaultCount with tagEnd 3, and App keeps the loopback
        // address.
        assertEquals(3, servers.backend.last("getFaultCount").get("tagEnd").getAsInt());
        assertEquals("127.0.0.1", App.getMyApplication().getIntranetIp());
    }

    // The receiver clears the notification whose id it is given, and no other.
    @Test
    public void closeNoticeReceiverClearsTheNotificationWithItsId() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(7, new Notification.Builder(app).setSmallIcon(R.mipmap.ic_launcher).build());
        manager.notify(8, new Notification.Builder(app).setSmallIcon(R.mipmap.ic_launcher).build());
        // The broadcast names notification 7, and idling the main looper delivers it.
        app.sendBroadcast(new Intent(app, CloseNoticeBroadcastReceiver.class).putExtra("NOTICE_ID", 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(7));
        // Notification 8 stays.
        assertNotNull(shadowOf(manager).getNotification(8));
    }

    // ---- the user's steps ----

    /** Launches the app unless it runs, and taps the drawer's login button. */
    private LoginActivity openLogin() throws Exception {
        // Launches once per test; later calls reuse main and its drawer.
        if (main == null) {
            main = StartExample.launch();
        }
        // The drawer must show the logged-out label, since the same entry logs out when a user is
        // logged in.
        assertEquals("登录", text(R.id.out_login));
        main.findViewById(R.id.out_login).performClick();
        // next consumes the started intent, so each helper call sees only its own screen.
        return next(main, LoginActivity.class);
    }

    private void register(LoginActivity login, String name, String psd) throws Exception {
        login.findViewById(R.id.btn_regist).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        // Types the password twice and waits for the register screen to finish, which returns to
        // the login screen.
        fillRegister(register, name, psd, psd, true);
        waitFor(finishing(register));
    }

    /** Logs in on the login screen that main started for result, and hands its answer back. */
    private void logIn(LoginActivity login, String name, String psd) throws Exception {
        fillLogin(login, name, psd);
        waitFor(finishing(login));
        ShadowActivity result = shadowOf(login);
        // main started the login screen for a result, so its result goes back with the intent that
        // started it.
        shadowOf(main).receiveResult(login.getIntent(), result.getResultCode(), result.getResultIntent());
    }

    private void loggedIn() throws Exception {
        // Registers, then logs in through the same login screen, then waits until the drawer names
        // the user.
        LoginActivity login = openLogin();
        register(login, NAME, PSD);
        logIn(login, NAME, PSD);
        waitFor(textIs(R.id.menu_usename, NAME));
    }

    private UserActivity openProfile() throws Exception {
        // The profile opens only when logged in, so this logs in first.
        loggedIn();
        main.findViewById(R.id.user_msg).performClick();
        return next(main, UserActivity.class);
    }

    /**
     * Sets every field and the terms box before tapping register, so each call fully replaces the
     * previous input.
     */
    private static void fillRegister(RegisterActivity register, String name, String psd, String psd2, boolean agree) {
        type(register, R.id.register_name, name);
        type(register, R.id.register_psd, psd);
        type(register, R.id.register_psd2, psd2);
        ((CheckBox) register.findViewById(R.id.ischeck)).setChecked(agree);
        register.findViewById(R.id.register_login).performClick();
    }

    private static void fillLogin(LoginActivity login, String name, String psd) {
        type(login, R.id.login_name, name);
        type(login, R.id.login_psd, psd);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static void fillPassword(ChangeMsgActivity change, String old, String psd, String psd2) {
        type(change, R.id.change_old, old);
        type(change, R.id.change_psd, psd);
        type(change, R.id.change_psd2, psd2);
        change.findViewById(R.id.btn_sub).performClick();
    }

    // ---- reading what happened ----

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts. The screen is built with that intent so its extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Calls setText directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads from main, so main must already be launched.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String mark() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("uuid", Context.MODE_PRIVATE).getString("uuid", "");
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        StartExample.waitFor(done);
        // Checks the condition once more after StartExample.waitFor, so a wait that ends without
        // it fails here.
        assertTrue("waited 10 s in vain", done.call());
    }

    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private Callable<Boolean> textIs(final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(id));
            }
        };
    }

    /**
     * True only once a modifyUserInfo body carries an avatar field.
     */
    private Callable<Boolean> avatarSent() {
        return new Callable<Boolean>() {
            public Boolean call() {
                JsonObject sent = servers.backend.last("modifyUserInfo");
                return sent != null && sent.has("avatar");
            }
        };
    }

    /** The view shows a bitmap of the picked image's width. */
    private static Callable<Boolean> shows(final ImageView view, final int width) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Any other drawable fails the instanceof or width check, so this passes only once
                // the picked bitmap is shown.
                return view.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
            }
        };
    }

    private static byte[] sampleImage() throws Exception {
        // Loads the sample JPEG from the test resources.
        InputStream in = AccountsTest.class.getResourceAsStream("/backend-files/Demo/images/1.JPG");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads in 4 KB chunks until read returns -1; the > 0 test also stops on a zero-length
        // read.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // The camera's output folder may not exist yet, so the parent directories are made first.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    private static String md5(String text) throws Exception {
        // An MD5 digest is 16 bytes. BigInteger(1, d) reads them as non-negative, and %032x pads
        // leading zeros, so the hex is always 32 lowercase characters.
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    /**
     * The system's media store, as far as the camera and gallery answers need it: a scanned file
     * keeps its own address, and every image asked for by id is the file given.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Set by the test after setupContentProvider; it is package-private so the test can assign
         * it.
         */
        String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Answers every uri with one row holding path. addRow needs one value per column, so
            // only single-column projections work.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Any method call answers with a file uri for the path in arg, stored under
            // EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Every item reports JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates do nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A media store with no row for the item asked for. */
    public static class NoRowStandIn extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Returns the columns asked for, but no rows.
            return new MatrixCursor(projection);
        }
    }

    private static void grantPermissions() {
        // Grants five runtime permissions on the shadow application; tests that need a start
        // screen to go straight on call this first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
