/*
 * Drives the ID-photo editor, the photo checker, the order list and the refund form against the
 * stub server, checking both what the user sees and the requests the server records. The idPhoto
 * helper makes the account VIP and photographs from the home entry. It returns the Intent that
 * MainActivity started, so a test can check its target and extras before following it. The order
 * tests sign the device in and pay on the server first, so that order records exist before their
 * screens open.
 */
package com.seltalia.bcurd;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.seltalia.bcurd.ui.activitys.*;
import org.junit.Test;

public class IdPhotoOrderTest extends AppTestBase {

    /**
     * becomeVip must come first. PhotoTest shows that a non-VIP photo opens VipActivity instead of
     * an editor. The usable flag selects which photo takePhoto supplies, which decides between the
     * editor and the checker.
     */
    private Intent idPhoto(boolean usable) throws Exception {
        becomeVip();
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.tv_home_idphoto);
        takePhoto(main, usable);
        return nextStarted(main);
    }

    /**
     * The view holder must already be laid out, or itemView throws on null. Waiting for the dialog
     * to close lets the next pick or assertion see the server's answer rather than a request still
     * in flight.
     */
    private static void pick(RecyclerView list, int position) {
        tap(list.findViewHolderForAdapterPosition(position).itemView);
        waitUntil(() -> !dialog().isShowing()); // the loading shown while the server works
    }

    @Test
    public void usablePhotoIsEditedBySizeAndColourThenSavedSubmittedAndClosed() throws Exception {
        Intent open = idPhoto(true);
        assertEquals(ChangeIDPhotoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("image_photo_inch"));
        ChangeIDPhotoActivity edit = follow(open);
        // The colour pick at row 1 and the size pick at row 3 add two generate requests to the one
        // counted before them, which makes the three asserted below.
        pick(edit.findViewById(R.id.bgColorRv), 1);
        pick(edit.findViewById(R.id.inchRv), 3);
        assertEquals(3, requests("POST /api/idphoto/generate"));
        click(edit, R.id.iv_next);
        waitForToast("图片已保存到相册！");
        // Takes the first entry of the public Pictures directory, so the test relies on this save
        // being the only file there. The name prefix carries the chosen size and colour.
        java.io.File saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()[0];
        assertTrue(saved.getName().startsWith("小二寸_红_"));
        android.graphics.Bitmap photo = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        // x=2 at mid-height lies beside the person, not on them. A red channel above 200 with
        // green below 60 shows that the picked background colour was painted in.
        int beside = photo.getPixel(2, photo.getHeight() / 2); // the chosen colour beside the person
        assertTrue(android.graphics.Color.red(beside) > 200 && android.graphics.Color.green(beside) < 60);
        assertEquals(1, requests("POST /api/idphoto/submit"));
        waitUntil(edit::isFinishing);
    }

    @Test
    public void unusablePhotoListsTheServersReasons() throws Exception {
        Intent open = idPhoto(false);
        // The checker joins the two reasons from the list extra into one text, ending each line
        // with CRLF.
        assertEquals(2, open.getStringArrayListExtra("error_list").size());
        CheckIDPhotoActivity check = follow(open);
        assertEquals("未检测到人像\r\n请上传清晰的正面照片\r\n",
                ((TextView) check.findViewById(R.id.tv_result_info)).getText().toString());
    }

    @Test
    public void ordersListCopyAndRefreshKeepingTheListWhenRefused() throws Exception {
        signInDevice("");
        payOnServer("1");
        OrderRecordActivity orders = launch(OrderRecordActivity.class, null);
        RecyclerView list = orders.findViewById(R.id.recy_drawcash);
        // The records load asynchronously after launch, so the count is polled rather than read
        // once.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("订单号已复制到剪切板!", toast());
        String id = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(post("/api/order/records", "").contains("\"orderid\":\"" + id + "\""));

        payOnServer("2");
        pull(orders.findViewById(R.id.srl_drawcash));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // After the restart the server refuses the refresh. Waiting for the logged request and for
        // translationY to return to 0 marks the end of the pull, and the two rows loaded earlier
        // must still be there.
        restartServer();
        pull(orders.findViewById(R.id.srl_drawcash));
        waitUntil(() -> serverLog.contains("POST /api/order/records") && list.getTranslationY() == 0f);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void refundFormChecksItsFieldsInOrderAndSendsTheRequest() throws Exception {
        signInDevice("");
        payOnServer("1");
        // The regex strips everything but the orderid value from the records JSON. After a single
        // payment there is exactly one such value to capture.
        String order = post("/api/order/records", "").replaceAll(".*\"orderid\":\"([^\"]+)\".*", "$1");
        Backcash1Activity step1 = launch(Backcash1Activity.class, null);
        click(step1, R.id.tv_back1_next);
        Backcash2Activity form = follow(started(step1));
        Spanned label = (Spanned) ((TextView) form.findViewById(R.id.tv_order_no)).getText();
        assertEquals("*1.申请的订单编号", label.toString());
        // 0xFFFF0000 is opaque red as an ARGB int, so the leading asterisk, span 0 to 1, is drawn
        // in red.
        assertEquals(0xFFFF0000, label.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());

        int[] fields = {R.id.et_order_no, R.id.et_order_mobile, R.id.et_order_cash, R.id.et_order_cause, R.id.et_order_suggest};
        String[] empty = {"订单编号不能为空", "联系方式不能为空", "退款金额不能为空", "退款原因不能为空", "建议不能为空"};
        // On pass i, fields 0 to i-1 are filled, so the toast must name field i. This proves the
        // checks run in form order. The order number gets an id the server does not know, and
        // every other field gets 1.
        for (int i = 0; i < fields.length; i++) {
            click(form, R.id.btn_submit);
            assertEquals(empty[i], toast());
            ((EditText) form.findViewById(fields[i])).setText(i == 0 ? "T-not-mine" : "1");
        }
        // Every field is filled but the order number is unknown, so only the server can reject it,
        // with the not-found toast.
        click(form, R.id.btn_submit);
        waitForToast("订单不存在");
        ((EditText) form.findViewById(R.id.et_order_no)).setText(order);
        click(form, R.id.btn_submit);
        waitForToast("已发起申请！");
        Intent back = started(form);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings back the existing main screen and removes the refund
        // steps stacked above it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
