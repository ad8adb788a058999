/*
 * Checks the main screen's tabs, the home refresh and the "my" tab against the stub server. Tabs
 * are fragments that are shown and hidden, not recreated. The tab helper finds a fragment by class
 * among those the activity holds. openMain waits until the hot-style list has rows, so each test
 * starts after the device login and first load. Server failures are simulated by stopping or
 * restarting the stub, or by replacing one of its handlers.
 */
package com.seltalia.bcurd;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.seltalia.bcurd.mvp.model.UserBean;
import com.seltalia.bcurd.ui.activitys.*;
import com.seltalia.bcurd.ui.fragment.MainFragment;
import com.seltalia.bcurd.ui.fragment.MyFragment;
import com.seltalia.bcurd.ui.widgets.PhotoDialog;
import manager.UserManager;
import org.junit.Test;

public class MainTabsTest extends AppTestBase {

    private MainActivity openMain() {
        MainActivity main = launch(MainActivity.class, null);
        waitUntil(() -> hotStyles(main).getAdapter().getItemCount() > 0);
        return main;
    }

    private static RecyclerView hotStyles(MainActivity main) {
        return main.findViewById(R.id.rv_hot_style);
    }

    /**
     * Returns the first attached fragment of that class, or null when none is attached yet.
     */
    private static <T extends Fragment> T tab(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsSwitchKeepingTheirStateCameraOpensThePhotoDialogAndBackTwiceExits() {
        MainActivity main = openMain();
        Fragment home = tab(main, MainFragment.class);
        click(main, R.id.tab_rl_my);
        Fragment my = tab(main, MyFragment.class);
        assertTrue(my.isVisible() && home.isHidden());
        click(main, R.id.tab_rl_loan);
        assertTrue(home.isVisible() && my.isHidden());
        // The home list still holds its 10 rows after the round trip, because the fragment was
        // hidden rather than rebuilt.
        assertEquals(10, hotStyles(main).getAdapter().getItemCount());

        click(main, R.id.tab_iv_position);
        assertTrue(dialog() instanceof PhotoDialog && dialog().isShowing());

        // The first back press only warns with a toast. The second, sent while the warning still
        // applies, finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再次点击退出抠图相机", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeTabStartedWithoutServerLogsInOnAPullThenPullsReloadOrShowTheRefusal() throws Exception {
        // The port is kept so that the restarted stub answers on the same base URL the app already
        // uses.
        int port = server.port();
        server.stop(); // the server cannot be reached when the home tab starts
        MainActivity main = launch(MainActivity.class, null);
        // The refused connection fails on a network thread, so real time is slept before idle()
        // runs the main-thread callbacks.
        Thread.sleep(1000); // the refused connection fails at once
        idle();
        server = stubserver.ApiServer.start(port);
        View refresh = main.findViewById(R.id.srl_home);
        pull(refresh); // the whole chain: device login, report, hot styles
        waitUntil(() -> hotStyles(main).getAdapter().getItemCount() == 10);
        assertNotNull(UserManager.Companion.getInstance().getToken());
        long loads = requests("POST /api/style/hot");
        pull(refresh); // only the hot styles now
        waitUntil(() -> requests("POST /api/style/hot") > loads && hotStyles(main).getTranslationY() == 0f);
        // Two pulls produced one device login: the second pull, with a token already saved,
        // reloaded only the hot styles.
        assertEquals(1, requests("POST /api/user/deviceLogin"));

        restartServer(); // the saved token is no longer known: the load is refused
        pull(refresh);
        waitForToast("请先登录");
        waitUntil(() -> hotStyles(main).getTranslationY() == 0f);
        // The refusal leaves the 10 rows that were already shown in place.
        assertEquals(10, hotStyles(main).getAdapter().getItemCount());
    }

    @Test
    public void myTabForAGuestOffersLoginVipAndItsEntries() {
        MainActivity main = openMain();
        click(main, R.id.tab_rl_my);
        View my = tab(main, MyFragment.class).requireView();
        assertEquals("点击登录账号", text(my, R.id.tv_my_account));
        assertEquals(View.VISIBLE, my.findViewById(R.id.marqueeView).getVisibility());
        int[] ids = {R.id.civ_my, R.id.iv_my_set, R.id.iv_my_order, R.id.iv_my_back, R.id.ll_my_vip};
        Class<?>[] opens = {WxLoginActivity.class, SettingsActivity.class, OrderRecordActivity.class,
                Backcash1Activity.class, VipActivity.class};
        for (int i = 0; i < ids.length; i++) {
            my.findViewById(ids[i]).performClick();
            assertEquals(opens[i].getName(), started(main).getComponent().getClassName());
        }
        my.findViewById(R.id.iv_my_we).performClick();
        idle();
        dialog().findViewById(R.id.tv_dialog_message_button).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("customer@service.example", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邮箱已经复制到您的剪切板上!", toast());
    }

    @Test
    public void myTabShowsAMembersExpiryOrLifetimeAndHidesLoginAndVipEntries() throws Exception {
        MainActivity main = openMain();
        String token = UserManager.Companion.getInstance().getToken();
        // The expiry is given as epoch millis for 2030-05-06, which the status line prints back as
        // a date. The sixth argument is the id shown after the user-ID label.
        UserManager.Companion.getInstance().saveUser(new UserBean(token, "", "13800001111", "", "", "123456",
                java.sql.Timestamp.valueOf("2030-05-06 12:00:00").getTime(), false));
        click(main, R.id.tab_rl_my);
        View my = tab(main, MyFragment.class).requireView();
        assertEquals("13800001111", text(my, R.id.tv_my_account));
        assertEquals("用户ID:123456", text(my, R.id.tv_my_hint));
        assertEquals("到期时间 2030-05-06", text(my, R.id.tv_my_status));
        assertEquals(View.GONE, my.findViewById(R.id.marqueeView).getVisibility());
        my.findViewById(R.id.civ_my).performClick();
        my.findViewById(R.id.ll_my_vip2).performClick();
        // For a member, neither the avatar nor the VIP entry starts another screen.
        assertNull(started(main));

        // Hiding and showing the tab again makes it query the server, and the status then changes
        // to the lifetime text.
        payOnServer("3"); // the lifetime plan, bought elsewhere: showing the tab again asks the server
        click(main, R.id.tab_rl_loan);
        click(main, R.id.tab_rl_my);
        waitUntil(() -> text(my, R.id.tv_my_status).startsWith("有效期"));
        assertEquals("有效期: 永久有效", text(my, R.id.tv_my_status));
    }

    @Test
    public void aFailedDeviceReportShowsItsErrorAndEndsThePull() throws Exception {
        // Reflection reaches the stub's HttpServer so that a handler can be put on the report
        // path. That handler answers 500 with length -1, which sends no body.
        java.lang.reflect.Field http = stubserver.ApiServer.class.getDeclaredField("server");
        http.setAccessible(true);
        ((com.sun.net.httpserver.HttpServer) http.get(server)).createContext("/api/device/report", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        MainActivity main = launch(MainActivity.class, null);
        // The status shows up in the toast text. The following pull must still end, which
        // translationY returning to 0 shows.
        waitForToast("服务器错误(500)");
        pull(main.findViewById(R.id.srl_home));
        waitUntil(() -> hotStyles(main).getTranslationY() == 0f);
    }
}
