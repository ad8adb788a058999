/*
 * Walks the style features against the test server, starting with the hot-style list on
 * MainActivity. That list leads into UnlockStyleActivity, whose pages load more styles, toggle
 * between effect and original, and unlock through a photo into PreStyleActivity and
 * SaveStyleActivity. Other tests cover the four sample entries into the ageing preview,
 * colourising, a failed cut-out and the caching of ages per cell. Pictures are told apart by the
 * colour of their centre pixel, and server work is counted through requests and serverLog, so the
 * number of image-processing calls is part of what is checked.
 */
package com.seltalia.bcurd;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.seltalia.bcurd.mvp.model.HotStyleBean;
import com.seltalia.bcurd.ui.activitys.*;
import java.util.ArrayList;
import org.junit.Test;

public class StyleTest extends AppTestBase {

    private static String title(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * A smooth scroll runs over several frames, so this returns only once the list has settled in
     * the idle state.
     */
    private static void scrollTo(RecyclerView pages, int position) {
        pages.smoothScrollToPosition(position);
        waitUntil(() -> pages.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * Samples the middle pixel with integer halves, e.g. (30, 40) for a 60×80 bitmap; a drawable
     * that is not a BitmapDrawable fails the cast.
     */
    private static int centre(android.graphics.drawable.Drawable shown) {
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) shown).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void hotStyleOpensTheUnlockPagerWhichPagesLoadsMoreAndUnlocksIntoThePreview() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.rv_hot_style);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        Intent open = started(main);
        ArrayList<HotStyleBean> styles = open.getParcelableArrayListExtra("HOT_STYLE_DATA");
        assertEquals(10, styles.size());
        // The list was opened from its first page of 10 styles, and all 10 are handed to the pager
        // as parcels.
        assertEquals(1, open.getIntExtra("CURRENT_PAGE", 0));
        UnlockStyleActivity unlock = follow(open);
        RecyclerView pages = unlock.findViewById(R.id.recyclerView);
        assertEquals("清新日系", title(unlock));
        ImageView style = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_style);
        waitUntil(() -> style.getDrawable() != null);
        // Taken from page 0 so the two taps below can be checked against it: the first must change
        // the centre colour, the second must bring it back.
        int original = centre(style.getDrawable());
        android.view.View change = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_change_style);
        tap(change); // the effect, then the original again
        waitUntil(() -> style.getDrawable() != null && centre(style.getDrawable()) != original);
        tap(change);
        waitUntil(() -> style.getDrawable() != null && centre(style.getDrawable()) == original);

        restartServer(); // page 2 is refused: the counter steps back, so the next try asks for page 2 again
        // Reaching the last of the 10 pages asks for more; after sign-in and VIP the pager is
        // moved off and back onto it, and the retried load brings the count from 10 to 12.
        scrollTo(pages, 9);
        assertEquals("梦幻星空", title(unlock));
        waitForToast("请先登录");
        signInDevice("");
        becomeVip();
        scrollTo(pages, 8);
        scrollTo(pages, 9);
        waitUntil(() -> pages.getAdapter().getItemCount() == 12);

        tap(pages.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.btn_unlock));
        takePhoto(unlock);
        Intent preview = nextStarted(unlock);
        assertEquals("bodySeg", preview.getStringExtra("STYLE_TYPE"));
        // Index 9 is the unlocked page, so the preview must carry that style's effect URL from the
        // list sent at the start.
        assertEquals(styles.get(9).getEffectUrl(), preview.getStringExtra("HOT_STYLE_IMG"));
        PreStyleActivity pre = follow(preview);
        waitUntil(() -> ((ImageView) pre.findViewById(R.id.iv_pre)).getDrawable() != null);
        click(pre, R.id.iv_right_icon);
        Intent save = nextStarted(pre);
        assertEquals(SaveStyleActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(save.getStringExtra("IMG_URL").contains("/files/"));
    }

    @Test
    public void sampleStylesLeadThroughThePhotoToTheAgePreviewWhichProcessesEachAgeOnce() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        int[] entries = {R.id.tv_home_old, R.id.tv_home_young, R.id.tv_home_color, R.id.tv_home_clarity};
        String[] titles = {"变老特效", "变年轻特效", "黑白照片上色", "老照片修复"};
        SampleStyleActivity sample = null;
        // Counting down from 3 opens each entry once and ends on tv_home_old, so the last
        // SampleStyleActivity is the ageing one used below.
        for (int i = 3; i >= 0; i--) {
            click(main, entries[i]);
            sample = follow(started(main));
            assertEquals(titles[i], title(sample));
        }
        click(sample, R.id.btnSample);
        takePhoto(sample);
        // Without VIP the photo leads to VipActivity; the same steps after becomeVip reach the
        // preview.
        assertEquals(VipActivity.class.getName(), nextStarted(sample).getComponent().getClassName());
        becomeVip();
        click(sample, R.id.btnSample);
        takePhoto(sample);
        Intent open = nextStarted(sample);
        assertEquals("changeToOld", open.getStringExtra("STYLE_TYPE"));
        PreStyleActivity pre = follow(open);
        assertEquals("变老", title(pre));
        ViewPager grid = pre.findViewById(R.id.vp_grid);
        GridView ages = (GridView) grid.getChildAt(0);
        assertEquals(4, ages.getAdapter().getCount());
        ImageView shown = pre.findViewById(R.id.iv_pre_view);
        waitUntil(() -> shown.getDrawable() != null);
        android.graphics.drawable.Drawable photo = shown.getDrawable();
        // Position 1 is the age the test later calls sixty; its result must replace the
        // unprocessed photo.
        ages.performItemClick(null, 1, 1);
        waitUntil(() -> shown.getDrawable() != null && shown.getDrawable() != photo);
        android.graphics.drawable.Drawable sixty = shown.getDrawable();
        int sixtyCentre = centre(sixty);
        ages.performItemClick(null, 2, 2);
        waitUntil(() -> shown.getDrawable() != null && shown.getDrawable() != sixty);
        assertNotEquals(sixtyCentre, centre(shown.getDrawable())); // 70 years is another picture
        ages.performItemClick(null, 0, 0);
        ages.performItemClick(null, 1, 1);
        click(pre, R.id.iv_right_icon); // the cached 60 years
        idle();
        // Only positions 1 and 2 were processed: going back to 0 and then to 1 sent no further
        // request.
        assertEquals(2, requests("POST /api/image/deal"));
        assertEquals(SaveStyleActivity.class.getName(), started(pre).getComponent().getClassName());
    }

    @Test
    public void colourisingProcessesThePhotoAndOpensSaveStyle() throws Exception {
        // VIP first, so the photo goes straight to the preview instead of VipActivity.
        becomeVip();
        SampleStyleActivity sample = launch(SampleStyleActivity.class,
                new Intent(app, SampleStyleActivity.class).putExtra("STYLE_TYPE", "image_color"));
        click(sample, R.id.btnSample);
        takePhoto(sample);
        PreStyleActivity pre = follow(nextStarted(sample));
        click(pre, R.id.iv_right_icon);
        Intent save = nextStarted(pre);
        assertEquals("image_color", save.getStringExtra("STYLE_TYPE"));
        assertTrue(serverLog.contains("POST /api/image/deal"));
    }

    @Test
    public void aFailedCutOutInThePreviewEndsItsLoading() throws Exception {
        PreStyleActivity pre = launch(PreStyleActivity.class,
                new Intent(app, PreStyleActivity.class).putExtra("STYLE_TYPE", "bodySeg"));
        waitForToast("缺少参数 imgUrl"); // no photo was handed on
        // With the server stopped, saving fails, and the loading dialog must be closed along with
        // the network toast.
        server.stop();
        click(pre, R.id.iv_right_icon);
        waitForToast("网络连接失败，请检查网络");
        assertFalse(dialog().isShowing());
    }

    @Test
    public void anAgeTappedWhileAnotherIsProcessedLeavesEachResultOnItsOwnCell() throws Exception {
        java.io.File photo = new java.io.File(app.getFilesDir(), "face.png");
        // A 60×80 PNG with a filled oval is drawn with AWT on the JVM and written into the app's
        // files, so PHOTO_PATH names a real picture.
        java.awt.image.BufferedImage face = new java.awt.image.BufferedImage(60, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
        face.createGraphics().fillOval(10, 10, 40, 60);
        javax.imageio.ImageIO.write(face, "png", photo);
        PreStyleActivity pre = launch(PreStyleActivity.class, new Intent(app, PreStyleActivity.class)
                .putExtra("STYLE_TYPE", "changeToOld").putExtra("PHOTO_PATH", photo.getPath()));
        GridView ages = (GridView) ((ViewPager) pre.findViewById(R.id.vp_grid)).getChildAt(0);
        ages.performItemClick(null, 1, 1);
        // Polls at most 750 times with 20 ms sleeps, about 15 s plus idle time, until the first
        // age's request reached the server, so the second tap lands while that result is still
        // outstanding.
        for (int i = 0; i < 750 && requests("POST /api/image/deal") == 0; i++) {
            idle();
            Thread.sleep(20);
        }
        ages.performItemClick(null, 2, 2); // 60 years were asked for and have not come back
        waitUntil(() -> serverLog.stream().filter(r -> r.startsWith("GET /files/")).count() == 2); // both shown
        // Sized 3 so cells 1 and 2 index it directly; slot 0 stays unused.
        String[] saved = new String[3];
        for (int cell = 1; cell <= 2; cell++) {
            ages.performItemClick(null, cell, cell);
            click(pre, R.id.iv_right_icon); // a cell's cached result opens SaveStyle at once
            saved[cell] = started(pre).getStringExtra("IMG_URL");
        }
        // Each cell must keep its own result; equal URLs would mean one answer ended up on both
        // cells.
        assertNotEquals(saved[1], saved[2]);
    }
}
