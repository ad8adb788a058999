/*
 * Drives the launch path under Robolectric with helpers from AppTestBase: the splash screen's
 * agreement dialog, the note that follows it with its two web links, and the countdown. The
 * countdown leads to GuideActivity on a first run and to MainActivity once the guide was seen. The
 * guide has three pages, and its last button opens VipActivity when the device login returned a
 * token and MainActivity when the server is stopped. The second test depends on its own order of
 * steps, since the relaunch expects the state its first part left behind.
 */
package com.seltalia.bcurd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import com.rd.PageIndicatorView;
import com.seltalia.bcurd.ui.activitys.GuideActivity;
import com.seltalia.bcurd.ui.activitys.MainActivity;
import com.seltalia.bcurd.ui.activitys.SplashActivity;
import com.seltalia.bcurd.ui.activitys.VipActivity;
import com.seltalia.bcurd.ui.activitys.WebActivity;
import java.time.Duration;
import manager.UserManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartupTest extends AppTestBase {

    /**
     * Starts whatever activity the package manager names as the app's launcher, so these tests
     * follow the manifest instead of naming SplashActivity.
     */
    private Activity launcher() {
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void refusingTheAgreementLeavesTheApp() {
        Activity splash = launcher();
        // button2 is the negative button of a platform AlertDialog; refusing the agreement must
        // finish the splash screen.
        dialog().findViewById(android.R.id.button2).performClick();
        idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunAgreesReadsTheLinksThenCountsDownToTheGuide() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog agreement = dialog();
        agreement.findViewById(android.R.id.button1).performClick();
        idle();
        SplashActivity splash = controller.get();
        Dialog note = dialog();
        // The note is a second dialog, so dialog() no longer returns the agreement.
        assertNotSame(agreement, note);
        assertTrue(note.isShowing());

        click(note, R.id.tv_dialogper_agreement);
        Intent web = started(splash);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("web_url").endsWith("agreement/register"));
        click(note, R.id.tv_dialogper_policy);
        assertTrue(started(splash).getStringExtra("web_url").endsWith("agreement/privacy"));

        click(note, R.id.btn_dialogper_next);
        assertFalse(note.isShowing());
        // Back is consumed (onKeyDown returns true) while the countdown runs.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // 1100 ms moves the paused main looper just past one second, after which GuideActivity
        // must have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(GuideActivity.class.getName(), started(splash).getComponent().getClassName());

        // A second launch: agreed, note seen, guide shown: straight to the countdown and on to Main.
        Activity again = launcher();
        // No new dialog appears on the relaunch: the last dialog is still the note from the first
        // run.
        assertSame(note, dialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void guideTurnsThreePagesAndOpensVipOnceTheDeviceLoginGaveAToken() {
        GuideActivity guide = launch(GuideActivity.class, null);
        assertEquals(3, ((PageIndicatorView) guide.findViewById(R.id.pageIndicatorView)).getCount());
        // The last button's target depends on the token, so the device login must have finished
        // before the clicks.
        waitUntil(() -> UserManager.Companion.getInstance().getToken() != null);
        click(guide, R.id.btn_guide_start);
        assertEquals(1, ((PageIndicatorView) guide.findViewById(R.id.pageIndicatorView)).getSelection());
        click(guide, R.id.btn_guide_start);
        // The second click starts nothing; only the third one leaves the guide.
        assertNull(started(guide));
        click(guide, R.id.btn_guide_start);
        Intent next = started(guide);
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_GUIDE", false));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideOpensMainWithoutAToken() {
        server.stop();
        GuideActivity guide = launch(GuideActivity.class, null);
        for (int i = 0; i < 3; i++) click(guide, R.id.btn_guide_start);
        assertEquals(MainActivity.class.getName(), started(guide).getComponent().getClassName());
    }
}
