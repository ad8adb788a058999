/*
 * Checks the settings, about and web screens through their rows and dialogs. row reads one text
 * view inside an included row, and web checks that an Intent opens WebActivity before returning
 * its URL. A guest sees placeholder values and gets login screens, while a saved user sees their
 * number and can log out only after confirming. Cache clearing and the account-deletion mail are
 * checked through the files left on disk, the clipboard and the started Intent.
 */
package com.seltalia.bcurd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.seltalia.bcurd.mvp.model.UserBean;
import com.seltalia.bcurd.ui.activitys.*;
import java.io.File;
import java.nio.file.Files;
import manager.UserManager;
import org.junit.Test;

public class SettingsTest extends AppTestBase {

    /**
     * Each row is an included layout, so its children are found inside the row's view and not by
     * activity-wide ids.
     */
    private static String row(SettingsActivity s, int row, int id) {
        return ((TextView) s.findViewById(row).findViewById(id)).getText().toString();
    }

    private static String web(Intent intent) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("web_url");
    }

    @Test
    public void guestRowsShowValuesOpenLoginsAgreementsClearTheCacheAndMailTheDeletion() throws Exception {
        // 3072 bytes is exactly 3 KB, the size the cache row must show.
        Files.write(new File(app.getCacheDir(), "c.bin").toPath(), new byte[3072]);
        SettingsActivity s = launch(SettingsActivity.class, null);
        assertEquals("手机号", row(s, R.id.item_phone, R.id.tv_left));
        assertEquals("未授权", row(s, R.id.item_phone, R.id.tv_right));
        assertEquals("未授权", row(s, R.id.item_wechat, R.id.tv_right));
        assertEquals("3KB", row(s, R.id.item_cleanCache, R.id.tv_right));
        assertNotNull(((TextView) s.findViewById(R.id.item_phone).findViewById(R.id.tv_left)).getCompoundDrawables()[0]);
        // A guest has nothing to log out of, so the button is hidden.
        assertEquals(View.GONE, s.findViewById(R.id.btn_switch).getVisibility());

        int[] rows = {R.id.item_phone, R.id.item_wechat, R.id.item_aboutUs};
        Class<?>[] opens = {MobileLoginActivity.class, WxLoginActivity.class, AboutusActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(s, rows[i]);
            assertEquals(opens[i].getName(), started(s).getComponent().getClassName());
        }
        click(s, R.id.item_userAgree);
        assertTrue(web(started(s)).endsWith("agreement/register"));
        click(s, R.id.item_privacyAgree);
        assertTrue(web(started(s)).endsWith("agreement/privacy"));

        click(s, R.id.item_cleanCache);
        click(dialog(), R.id.dialog_btn_right);
        // Confirming with the right button empties the cache directory, and the row then shows
        // 0KB.
        assertEquals("0KB", row(s, R.id.item_cleanCache, R.id.tv_right));
        assertEquals(0, app.getCacheDir().list().length);

        click(s, R.id.item_cancel);
        click(dialog(), R.id.tv_dialog_message_button);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("service@company.example", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邮箱已经复制到您的剪切板上!", toast());
        // The mail Intent is wrapped in a chooser, so the target is read from EXTRA_INTENT.
        Intent mail = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:service@company.example", mail.getDataString());
    }

    @Test
    public void loggedInUserSeesTheNumberAndLogsOutAfterConfirming() {
        // A saved user with a token counts as logged in. The sixth argument is what the
        // invite-code row shows.
        UserManager.Companion.getInstance().saveUser(new UserBean("t", "", "13800001111", "", "", "654321", 0, false));
        SettingsActivity s = launch(SettingsActivity.class, null);
        assertEquals("13800001111", row(s, R.id.item_phone, R.id.tv_right));
        assertEquals("654321", row(s, R.id.item_invitedCode, R.id.tv_right));
        click(s, R.id.item_phone);
        // With a number already bound, the phone row starts nothing.
        assertNull(started(s));
        click(s, R.id.btn_switch);
        // The right button cancels and the left button confirms, so only the second dialog logs
        // out and closes the screen.
        click(dialog(), R.id.dialog_btn_right);
        assertTrue(UserManager.Companion.getInstance().isLoggedIn());
        assertFalse(s.isFinishing());
        click(s, R.id.btn_switch);
        click(dialog(), R.id.dialog_btn_left);
        assertFalse(UserManager.Companion.getInstance().isLoggedIn());
        assertTrue(s.isFinishing());
    }

    @Test
    public void aboutShowsNameVersionChannelsAndOpensTheAgreements() {
        AboutusActivity a = launch(AboutusActivity.class, null);
        assertEquals("抠图相机 v1.0.0", ((TextView) a.findViewById(R.id.tvAboutasVersion)).getText().toString());
        a.findViewById(R.id.ivAboutasIcon).performLongClick();
        // The empty value after the second channel label shows that no second channel is
        // configured.
        assertEquals("自有渠道：official\n 头条渠道：", toast());
        a.findViewById(R.id.tvAboutasVersion).performLongClick();
        assertEquals("包名：com.seltalia.bcurd", toast());
        click(a, R.id.tvAboutasService);
        assertTrue(web(started(a)).endsWith("agreement/register"));
        click(a, R.id.tvAboutasPolicy);
        assertTrue(web(started(a)).endsWith("agreement/privacy"));
    }

    @Test
    public void webPageShowsItsTitleAndLoadsItsUrl() {
        Bundle extras = new Bundle();
        extras.putString("web_title", "隐私政策");
        extras.putString("web_url", "http://127.0.0.1:" + server.port() + "/agreement/privacy");
        WebActivity w = launch(WebActivity.class, new Intent(app, WebActivity.class).putExtras(extras));
        assertEquals("隐私政策", ((TextView) w.findViewById(R.id.tv_title)).getText().toString());
        // The shadow WebView records the URL it was asked to load, and that URL must be the one
        // passed in the extras.
        assertEquals(extras.getString("web_url"), shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
