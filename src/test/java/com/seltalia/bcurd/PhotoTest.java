package com.seltalia.bcurd;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.seltalia.bcurd.ui.activitys.*;
import com.seltalia.bcurd.ui.widgets.ShareSingleDialog;
import org.junit.Test;

public class PhotoTest extends AppTestBase {

    private static void assertOpens(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void cameraButtonCutsOutThePhotoForVipsAndSaveStyleSavesAndShares() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.tab_iv_position);
        takePhoto(main);
        assertOpens(VipActivity.class, nextStarted(main)); // not VIP yet: nothing is uploaded

        becomeVip();
        click(main, R.id.tab_iv_position);
        takePhoto(main);
        Intent save = nextStarted(main);
        assertOpens(SaveStyleActivity.class, save);
        assertTrue(save.getBooleanExtra("IMG_BOTTOM", false));
        assertTrue(save.getStringExtra("IMG_URL").contains(":" + server.port() + "/files/"));

        SaveStyleActivity s = follow(save);
        click(s, R.id.tvSaveLeft);
        waitForToast("图片保存到相册成功！");
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
        waitUntil(() -> { tap(s.findViewById(R.id.tvSaveRight)); return dialog() instanceof ShareSingleDialog; });
        assertEquals("Hi,我是" + manager.UserManager.Companion.getInstance().getUserId(), ((TextView) dialog().findViewById(R.id.tv_dialog_share_title)).getText().toString());
        click(dialog(), R.id.tv_dialog_share_btn);
        Intent chooser = started(s);
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void homeCutOutEntryOpensTheCutOutWhichGoesOnToSaveStyle() throws Exception {
        becomeVip();
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.tv_home_cutout);
        takePhoto(main);
        Intent cut = nextStarted(main);
        assertOpens(CutOutActivity.class, cut);
        CutOutActivity c = follow(cut);
        click(c, R.id.iv_right_icon);
        Intent save = started(c);
        assertOpens(SaveStyleActivity.class, save);
        assertEquals(cut.getStringExtra("image_path"), save.getStringExtra("IMG_URL"));
    }

    @Test
    public void multiPersonAddsSelectsDeletesLayersAndSavesTheComposite() throws Exception {
        becomeVip();
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.tv_home_multi);
        takePhoto(main);
        Intent open = nextStarted(main);
        assertOpens(MultiBodySegActivity.class, open);
        MultiBodySegActivity m = follow(open);
        ViewGroup layers = m.findViewById(R.id.hot_container);
        RecyclerView choose = m.findViewById(R.id.recy_choose);
        assertEquals(1, layers.getChildCount());

        tap(choose.findViewHolderForAdapterPosition(1).itemView); // the add cell
        takePhoto(m);
        waitUntil(() -> layers.getChildCount() == 2);
        android.widget.ImageView layer = (android.widget.ImageView) layers.getChildAt(1);
        waitUntil(() -> layer.getDrawable() != null);
        // the person is cut out: the background shows around it
        assertEquals(0, ((android.graphics.drawable.BitmapDrawable) layer.getDrawable()).getBitmap().getPixel(0, 0) >>> 24);
        assertEquals(3, choose.getAdapter().getItemCount());
        idle();
        View person = choose.findViewHolderForAdapterPosition(1).itemView;
        tap(person.findViewById(R.id.item_img));
        assertEquals(View.VISIBLE, choose.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_close).getVisibility());
        tap(choose.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_close));
        assertEquals(1, layers.getChildCount());
        assertEquals(2, choose.getAdapter().getItemCount());

        click(m, R.id.iv_right_icon);
        Intent save = nextStarted(m);
        assertOpens(SaveStyleActivity.class, save);
        assertTrue(save.getStringExtra("IMG_URL").contains("/files/"));
    }
}
