/*
 * Tests VipActivity's plans, payment dialogs and back-press offer against the test server.
 * RxPay.setPaidForTest decides whether a payment ends as paid, and the server's order records show
 * which orders and channels were made. The flag is cleared after every test so that a paid run
 * does not carry over into the next one.
 */
package com.seltalia.bcurd;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.seltalia.bcurd.ui.activitys.MainActivity;
import com.seltalia.bcurd.ui.activitys.VipActivity;
import com.seltalia.bcurd.ui.activitys.WxLoginActivity;
import com.seltalia.bcurd.ui.widgets.BackPayDialog;
import com.seltalia.bcurd.ui.widgets.PayDialog;
import com.teldetro.sdk.rxpay.RxPay;
import manager.UserManager;
import org.junit.After;
import org.junit.Test;

public class VipTest extends AppTestBase {

    @After
    public void unpaid() {
        RxPay.setPaidForTest(false);
    }

    /**
     * Plans arrive asynchronously; the activity is usable only once the plan list has an adapter.
     */
    private VipActivity openVip(boolean fromGuide) {
        VipActivity vip = launch(VipActivity.class, new Intent(app, VipActivity.class).putExtra("IS_GUIDE", fromGuide));
        waitUntil(() -> plans(vip).getAdapter() != null);
        return vip;
    }

    private static RecyclerView plans(VipActivity vip) {
        return vip.findViewById(R.id.rvVip);
    }

    private static String text(VipActivity vip, int id) {
        return ((TextView) vip.findViewById(id)).getText().toString();
    }

    /**
     * Taps the item view the layout manager holds at position, which must already be laid out.
     */
    private void choose(VipActivity vip, int position) {
        tap(plans(vip).getLayoutManager().findViewByPosition(position));
    }

    /**
     * Checked failures become an AssertionError, so callers, including the waitUntil lambdas, need
     * no throws clause.
     */
    private String orders() {
        try {
            return post("/api/order/records", "");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void plansShowThreeToARowAndTheChoiceSetsHintAndButton() throws Exception {
        signInDevice("");
        VipActivity vip = openVip(false);
        assertEquals(3, plans(vip).getAdapter().getItemCount());
        // Three plans with a span count of 3 fit in one row.
        assertEquals(3, ((GridLayoutManager) plans(vip).getLayoutManager()).getSpanCount());
        assertEquals("首月特惠", text(vip, R.id.tv_vip_hint));
        assertEquals("立即开通", text(vip, R.id.tvVipPay));
        choose(vip, 1);
        assertEquals("立即订阅", text(vip, R.id.tvVipPay));
        choose(vip, 2);
        // INVISIBLE, so the hint still takes its space.
        assertEquals(View.INVISIBLE, vip.findViewById(R.id.tv_vip_hint).getVisibility());
        assertEquals("立即购买", text(vip, R.id.tvVipPay));

        // One click leaves the agreement unticked, so it starts ticked; paying is then refused
        // with a toast.
        click(vip, R.id.cbVipAgreement);
        click(vip, R.id.tvVipPay);
        assertEquals("请勾选同意《会员付费协议》", toast());
    }

    @Test
    public void anUnpaidPaymentIsReportedAndTheUserStaysNonVip() throws Exception {
        signInDevice("");
        VipActivity vip = openVip(false);
        click(vip, R.id.tvVipPay); // plan 1 has both channels: the dialog asks which
        PayDialog pay = (PayDialog) dialog();
        click(pay, R.id.ll_dialogpay_alipay);
        click(pay, R.id.tv_dialogpay_pay);
        waitUntil(() -> orders().contains("ALIPAY"));
        choose(vip, 1); // plan 2: Alipay only, paid at once
        click(vip, R.id.tvVipPay);
        waitUntil(() -> orders().contains("年度会员"));
        // The orders exist but none is paid, the user stays non-VIP and nothing is started.
        assertFalse(orders().contains("已支付"));
        assertFalse(UserManager.Companion.getInstance().isVip());
        assertNull(started(vip));
    }

    @Test
    public void aPaidPaymentMakesTheUserVipAndMovesOn() throws Exception {
        RxPay.setPaidForTest(true);
        signInDevice("");
        // Signed in without a number, the paying guest is sent to WxLoginActivity; signed in with
        // one, the member goes to MainActivity.
        VipActivity guest = openVip(false);
        click(guest, R.id.tvVipPay);
        click(dialog(), R.id.tv_dialogpay_pay); // WeChat, the dialog's first choice
        waitForToast("支付成功");
        assertTrue(UserManager.Companion.getInstance().isVip());
        assertTrue(orders().contains("WEIXIN"));
        assertEquals(WxLoginActivity.class.getName(), started(guest).getComponent().getClassName());

        signInDevice("13800001111");
        VipActivity member = openVip(false);
        choose(member, 1);
        click(member, R.id.tvVipPay);
        // A one-element array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = started(member)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void leavingAsNonVipOffersTheBackPayDialog() throws Exception {
        signInDevice("");
        VipActivity vip = openVip(true);
        // A null KeyEvent: the activity must decide on the key code alone.
        vip.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        BackPayDialog back = (BackPayDialog) dialog();
        click(back, R.id.tv_dialog_backpay);
        waitUntil(() -> orders().contains("ALIPAY"));
        click(vip, R.id.iv_vip_back);
        // The back icon shows a fresh BackPayDialog; its cancel leads to MainActivity because this
        // screen came from the guide.
        assertNotSame(back, dialog());
        click(dialog(), R.id.iv_dialog_backpay_cancel);
        assertEquals(MainActivity.class.getName(), started(vip).getComponent().getClassName());

        VipActivity other = openVip(false);
        other.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        click(dialog(), R.id.iv_dialog_backpay_cancel);
        // Not from the guide, cancelling just finishes; a VIP finishes at once on back.
        assertTrue(other.isFinishing());
        UserManager.Companion.getInstance().setVip(true);
        VipActivity member = openVip(false);
        member.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(member.isFinishing());
    }
}
