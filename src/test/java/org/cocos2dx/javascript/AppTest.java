package org.cocos2dx.javascript;

import static example.StandInServers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.cps.*;
import org.cocos2dx.javascript.cps.utils.Util;
import org.cocos2dx.javascript.update.UpdateHelper;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * JUnit creates a new instance per test, so each test gets a fresh activity, while the
     * CpsHelper singleton is shared.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CpsHelper cps = CpsHelper.getInstance();

    @BeforeClass
    public static void up() throws Exception {
        start();
    }

    @AfterClass
    public static void down() {
        stop();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s; the final assertion then fails the test. Idling
        // runs posted callbacks, which Robolectric's paused main looper holds back.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void appStart() throws Exception {
        ShadowLog.stream = System.out;
        RECEIVED.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        // Startup should make three requests, the two reports and the update check, and the
        // check's answer should produce an update dialog.
        await(() -> RECEIVED.size() == 3 && ShadowAlertDialog.getLatestAlertDialog() != null);
        for (String path : new String[]{"/Device/install", "/Device/login_log"}) {
            Map<String, String> params = received(path);
            // Both reports must carry gid 12, channel "default" and a 32-character sign, the
            // length of an MD5 hex digest.
            assertEquals("12 default 32", params.get("gid") + " " + params.get("channel") + " " + params.get("sign").length());
        }
        Map<String, String> check = received("/Gameapi/getApkConfig");
        assertEquals("com.a7477.gameyfddx1.0", check.get("package_name") + check.get("version"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        RECEIVED.forEach(request -> System.out.println("Server received: " + request));
        System.out.println("App showed: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
    }

    @Test
    public void adReports() throws Exception {
        RECEIVED.clear();
        cps.adShow(activity, "banner");
        cps.adClick(activity, "banner");
        cps.adClickSuccess(activity, "banner");
        await(() -> RECEIVED.size() == 3);
        // received looks requests up by path, so their arrival order doesn't matter.
        for (String path : new String[]{"/device/adclick", "/device/addownclick", "/device/adclicksuccess"}) {
            assertEquals("banner csj", received(path).get("adposition") + " " + received(path).get("adtype"));
        }
    }

    @Test
    public void failedReportIsKeptAndSentAgain() throws Exception {
        String url = "https://cps.example/Device/login_log";
        // With the server down, the login report fails and is kept in the "cps" preferences under
        // its full URL.
        stop();
        cps.login(activity);
        await(() -> !SPUtil.get(activity, url, "").isEmpty());
        start();
        String kept = SPUtil.get(activity, url, "");
        RECEIVED.clear();
        // A later report, here device, also resends the kept one, after which its key is removed.
        cps.device(activity);
        await(() -> received("/Device/login_log") != null && SPUtil.get(activity, url, "").isEmpty());
        // A matching ts shows that the stored report was resent rather than a new one built.
        assertTrue(kept.contains("&ts=" + received("/Device/login_log").get("ts")));
    }

    @Test
    public void signIsMd5OfSortedParametersAndKey() {
        // MD5 of "a=1&b=2key".
        assertEquals("1c123a5dc12e90deeaa1cd94681f0d88", Util.getSign(Map.of("b", "2", "a", "1"), "key"));
    }

    private void checkUpdate(String version) throws Exception {
        ShadowLog.clear();
        UpdateHelper.getInstance().checkUpdate(version, "default", activity, activity.getPackageName());
        // The helper's first log under its tag marks the end of the check.
        await(() -> !ShadowLog.getLogsForTag("UpdateHelper").isEmpty());
    }

    @Test
    public void olderVersionDownloadsAndOpensInstallPage() throws Exception {
        // The stub manager shows a dialog only when the offered version code exceeds this
        // installed code.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 6;
        checkUpdate("1.0");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("更新内容：\n" + LATEST.getProperty("msg")));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clicking update starts the stub's download; a log starting "done: " marks the saved
        // file.
        await(() -> ShadowLog.getLogsForTag("UpdateHelper").stream().anyMatch(item -> item.msg.startsWith("done: ")));
        File apk = new File(activity.getCacheDir(), "smallgame.apk");
        assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
    }

    @Test
    public void latestVersionOrUndecryptableAnswerShowsNoDialog() throws Exception {
        // At the latest version the server answers "no". With another key, AES_Decrypt returns "".
        // Neither case shows a dialog.
        checkUpdate(LATEST.getProperty("version"));
        Object key = LATEST.setProperty("key", "ANOTHER_KEY");
        checkUpdate("1.0");
        // setProperty returned the old key; restoring it keeps the key intact for later tests.
        LATEST.put("key", key);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
