/*
 * Covers login through the mobile screen and the Wx login screen. The mobile screen checks the
 * number, sends a code and rejects a wrong code. It then logs in with the code the stub server
 * logged and keeps the number through Main's device login. Logout from settings is checked to
 * survive that device login too. Each step changes one input, so each toast is the first check
 * that the current input still fails.
 */
package com.seltalia.bcurd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.seltalia.bcurd.ui.activitys.MainActivity;
import com.seltalia.bcurd.ui.activitys.MobileLoginActivity;
import com.seltalia.bcurd.ui.activitys.SettingsActivity;
import com.seltalia.bcurd.ui.activitys.WxLoginActivity;
import java.time.Duration;
import manager.UserManager;
import org.junit.Test;

public class LoginTest extends AppTestBase {
    @Test
    public void mobileLoginChecksInputSendsACodeAndLogsInWithItAndLogoutLasts() throws Exception {
        signInDevice(""); // the guide's device login: the number is bound to this device's account
        MobileLoginActivity m = launch(MobileLoginActivity.class, null);
        EditText mobile = m.findViewById(R.id.etLoginMobile), code = m.findViewById(R.id.etLoginCode);
        TextView send = m.findViewById(R.id.tvLoginSendcode), terms = m.findViewById(R.id.tvMobileAgreement);
        // Looks for clickable spans in the first 99 characters, which covers the sentence asserted
        // next. Index 1 is the second link, the privacy agreement.
        android.text.style.ClickableSpan[] links = ((android.text.Spanned) terms.getText()).getSpans(0, 99, android.text.style.ClickableSpan.class);
        assertEquals("已阅读并同意《用户注册协议》、《用户隐私协议》与您的利益切身相关。请您注册前务必仔细阅读!", terms.getText().toString());
        links[1].onClick(terms);
        assertTrue(started(m).getStringExtra("web_url").endsWith("agreement/privacy"));
        mobile.setText("1380000");
        click(m, R.id.tvLoginSendcode);
        assertEquals("请输入手机号", toast());
        mobile.setText("13800001111");
        // The field regroups an 11-digit number as 3-4-4 while it is typed.
        assertEquals("138 0000 1111", mobile.getText().toString());
        click(m, R.id.tvLoginSendcode);
        assertFalse(send.isEnabled());
        assertEquals("（60）重新获取", send.getText().toString());
        waitForToast("验证码已发送");
        // The prefix "sms code for 13800001111: " is 26 characters long, so substring(26) leaves
        // only the code.
        String smsCode = serverLog.stream().filter(l -> l.startsWith("sms code for 13800001111: ")).findFirst().get().substring(26);

        code.setText("12");
        click(m, R.id.tvLoginNext);
        assertEquals("请输入验证码", toast());
        // Picks a code that cannot equal the real one, so the later submit reaches the wrong-code
        // answer.
        code.setText(smsCode.equals("0000") ? "1111" : "0000");
        click(m, R.id.tvLoginNext);
        assertEquals("请勾选同意后再进行登录", toast());
        click(m, R.id.mobileloginCheck);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(m, R.id.tvLoginNext);
        waitForToast("验证码错误");
        code.setText(smsCode);
        click(m, R.id.tvLoginNext);
        waitForToast("登录成功");
        assertEquals("13800001111", UserManager.Companion.getInstance().getMobile());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        android.content.Intent next = started(m);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(m.isFinishing());
        // Opening Main runs its device login, and the number must still be set after it.
        openMainAndWaitForTheDeviceLogin(next); // Main's device login keeps the number
        assertEquals("13800001111", UserManager.Companion.getInstance().getMobile());

        SettingsActivity s = launch(SettingsActivity.class, null);
        click(s, R.id.btn_switch);
        click(dialog(), R.id.dialog_btn_left);
        openMainAndWaitForTheDeviceLogin(new android.content.Intent(app, MainActivity.class));
        // After logout, Main's device login must not restore the logged-in state.
        assertFalse(UserManager.Companion.getInstance().isLoggedIn());
    }

    /**
     * The hot-style load follows the device login, so one more hot-style request than before shows
     * that the login Main runs on opening has finished.
     */
    private void openMainAndWaitForTheDeviceLogin(android.content.Intent intent) {
        long loads = requests("POST /api/style/hot");
        follow(intent);
        waitUntil(() -> requests("POST /api/style/hot") > loads);
    }

    @Test
    public void weChatLoginTellsTheUserWhenWeChatIsMissing() {
        // The Wx client is not installed under the test runtime, so the button can only report
        // that it is missing.
        WxLoginActivity w = launch(WxLoginActivity.class, null);
        click(w, R.id.tv_wx_login);
        assertEquals("您还未安装微信客户端", toast());
    }
}
