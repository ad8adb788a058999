/*
 * Follows photos from the camera, the gallery and the home entries into cut-out, multi-person and
 * save screens. The tests check where each screen sends the user and what the stub server returns.
 * takePhoto answers the photo request, and nextStarted gives the Intent started afterwards.
 * pickWithoutPath answers the dialog with a gallery image that has no file path, and that pick
 * must start nothing further. The last test drives ImageChooseAdapter directly to check how a
 * reused row behaves.
 */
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
        // Without VIP the photo leads to VipActivity, and the comment's claim that nothing is
        // uploaded is backed by no request being checked.
        assertOpens(VipActivity.class, nextStarted(main)); // not VIP yet: nothing is uploaded

        becomeVip();
        click(main, R.id.tab_iv_position);
        takePhoto(main);
        Intent save = nextStarted(main);
        assertOpens(SaveStyleActivity.class, save);
        assertTrue(save.getBooleanExtra("IMG_BOTTOM", false));
        // The cut-out result is a URL served by the stub on this port.
        assertTrue(save.getStringExtra("IMG_URL").contains(":" + server.port() + "/files/"));

        SaveStyleActivity s = follow(save);
        click(s, R.id.tvSaveLeft);
        waitForToast("图片保存到相册成功！");
        // Exactly one file means the save wrote a single image.
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list().length);
        // Taps again on every poll until the dialog is a share dialog, because one tap may not
        // open it yet.
        waitUntil(() -> { tap(s.findViewById(R.id.tvSaveRight)); return dialog() instanceof ShareSingleDialog; });
        assertEquals("Hi,我是" + manager.UserManager.Companion.getInstance().getUserId(), ((TextView) dialog().findViewById(R.id.tv_dialog_share_title)).getText().toString());
        click(dialog(), R.id.tv_dialog_share_btn);
        Intent chooser = started(s);
        // The started Intent is a chooser that wraps an ACTION_SEND Intent.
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
        // The cut-out screen passes its image path on unchanged as the save screen's URL.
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
        // The container starts with a single layer, the background from the photo.
        assertEquals(1, layers.getChildCount());

        // The chooser lists the background at 0 and the add cell at 1.
        tap(choose.findViewHolderForAdapterPosition(1).itemView); // the add cell
        takePhoto(m);
        waitUntil(() -> layers.getChildCount() == 2);
        android.widget.ImageView layer = (android.widget.ImageView) layers.getChildAt(1);
        waitUntil(() -> layer.getDrawable() != null);
        // the person is cut out: the background shows around it
        assertEquals(0, ((android.graphics.drawable.BitmapDrawable) layer.getDrawable()).getBitmap().getPixel(0, 0) >>> 24);
        // Three cells now: the background, the new person and the add cell after them.
        assertEquals(3, choose.getAdapter().getItemCount());
        idle();
        View person = choose.findViewHolderForAdapterPosition(1).itemView;
        tap(person.findViewById(R.id.item_img));
        // Selecting the person shows its close button, and tapping that removes both the layer and
        // the cell.
        assertEquals(View.VISIBLE, choose.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_close).getVisibility());
        tap(choose.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_close));
        assertEquals(1, layers.getChildCount());
        assertEquals(2, choose.getAdapter().getItemCount());

        click(m, R.id.iv_right_icon);
        Intent save = nextStarted(m);
        assertOpens(SaveStyleActivity.class, save);
        assertTrue(save.getStringExtra("IMG_URL").contains("/files/"));
    }

    /** Answers the photo dialog with the gallery, the camera not allowed: the picked image has no file path. */
    private void pickWithoutPath(android.app.Activity activity) {
        // Only storage is granted, so the gallery must open without camera permission.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(dialog(), R.id.tv_dialog_photo_gallery);
        Intent pick = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        // Drains the started queue of the pick request, so that later started() checks see only
        // what follows.
        started(activity); // the pick request itself
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/1");
        // A cursor with the DATA column and no rows, so looking up the picked Uri's file path
        // finds nothing.
        org.robolectric.fakes.RoboCursor noRows = new org.robolectric.fakes.RoboCursor();
        noRows.setColumnNames(java.util.List.of(android.provider.MediaStore.Images.Media.DATA));
        noRows.setResults(new Object[0][]);
        org.robolectric.Shadows.shadowOf(app.getContentResolver()).setCursor(picked, noRows);
        org.robolectric.Shadows.shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void theGalleryNeedsOnlyStorageAndAPickWithoutAFilePathGoesNoFurther() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        click(main, R.id.tab_iv_position);
        pickWithoutPath(main);
        RecyclerView list = main.findViewById(R.id.rv_hot_style);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        UnlockStyleActivity unlock = follow(started(main));
        RecyclerView pages = unlock.findViewById(R.id.recyclerView);
        tap(pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_unlock));
        pickWithoutPath(unlock);
        SampleStyleActivity sample = launch(SampleStyleActivity.class,
                new Intent(app, SampleStyleActivity.class).putExtra("STYLE_TYPE", "image_color"));
        click(sample, R.id.btnSample);
        pickWithoutPath(sample);
        // Of the three pickers, only the sample screen starts anything. It sends a non-VIP user to
        // VipActivity without passing the photo on.
        assertOpens(VipActivity.class, started(sample)); // not VIP: the photo is not passed on
        assertNull(started(main));
        assertNull(started(unlock));
    }

    /** A finger down and up on a chooser row's picture. */
    private static void touchPicture(View row) {
        // Down and up at 20,20 within 50 ms make a tap inside the row's picture. idle() then runs
        // the click.
        long t = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 20, 20, 0));
        idle();
    }

    @Test
    public void aRecycledChooserRowTakesOnlyTheRoleOfItsNewPosition() {
        java.util.List<String> taps = new java.util.ArrayList<>();
        adapter.ImageChooseAdapter chooser = new adapter.ImageChooseAdapter(java.util.Arrays.<Object>asList("background", "person"));
        chooser.setOnImageActionListener(new adapter.ImageChooseAdapter.ImageActionListener() {
            public void onImageSelected(int position) { taps.add("select " + position); }
            public void onDeleteClick(int position) { taps.add("delete " + position); }
            public void onAddClick(int position) { taps.add("add " + position); }
        });
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        adapter.ImageChooseAdapter.ImageViewHolder row = chooser.onCreateViewHolder(new android.widget.FrameLayout(host), 0);
        host.setContentView(row.itemView);
        // Position 1 is marked as selected before it is bound, so the first bind draws a selected
        // row.
        chooser.toggleSelection(1);
        chooser.onBindViewHolder(row, 1); // the selected person
        // Rebinding the same holder for position 0 has to clear the selected look and the tap role
        // it took from position 1.
        chooser.onBindViewHolder(row, 0); // the same row recycled as the background: a tap does nothing
        idle();
        assertEquals(View.GONE, row.getMaskView().getVisibility());
        touchPicture(row.itemView);
        chooser.onBindViewHolder(row, 2); // and as the add cell
        touchPicture(row.itemView);
        // Only the tap after the bind to 2 is recorded, so the background bind left the row inert
        // and dropped its old select action.
        assertEquals(java.util.List.of("add 2"), taps);
    }
}
