/*
 * Drives StickerScreenActivity end to end under Robolectric with native graphics, so bitmaps hold
 * real pixels that can be compared. Each test launches the screen with a page number in the picI
 * extra and then acts through its views: the back and save/share buttons, the sticker list, the
 * share dialog opened through onRequestPermissionsResult, and the consent dialog shown on launch.
 * setUp gives every test FileUtil's write flag cleared and external storage mounted.
 */
package com.dalrelio.coloringdogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrelio.coloringdogs.util.FileUtil;
import com.infocombinat.coloringlib.Sound;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerScreenActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FileUtil.setPermissionWriteGranted(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * setup() runs the activity through create, start and resume and makes it visible, so views
     * have sizes before tests measure or touch them.
     */
    private StickerScreenActivity launch(int picI) {
        Intent intent = new Intent(app, StickerScreenActivity.class).putExtra("picI", picI);
        return Robolectric.buildActivity(StickerScreenActivity.class, intent).setup().get();
    }

    /**
     * Depends on the layout: the first child of the sticker view's parent holds the buttons, with
     * index 0 as back and index 1 as save/share.
     */
    private View button(StickerScreenActivity activity, int index) {
        View stickerView = activity.findViewById(R.id.sticker_view);
        ViewGroup screen = (ViewGroup) stickerView.getParent();
        return ((ViewGroup) screen.getChildAt(0)).getChildAt(index);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so only
     * positions that are already visible can be picked.
     */
    private StickerView pickSticker(StickerScreenActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvHorizontalList);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return activity.findViewById(R.id.sticker_view);
    }

    /**
     * Sends a down, one move and an up, all with event time 0. The view drags the sticker by the
     * distance between the down point and the move point.
     */
    private static void touch(View view, float x, float y, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * createBitmap leaves the icons out, so this samples only the page and the stickers at the
     * middle of the view.
     */
    private int centrePixel(StickerView stickerView) {
        return stickerView.createBitmap().getPixel(stickerView.getWidth() / 2, stickerView.getHeight() / 2);
    }

    /**
     * Feeds the permission result straight to the activity without the system prompt, then takes
     * the latest dialog as the one that result opened.
     */
    private Dialog openShareDialog(StickerScreenActivity activity, boolean grant) {
        activity.onRequestPermissionsResult(FileUtil.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensSavedPageUnderStickersWithAllStickers() throws Exception {
        // A 20 by 20 blue page saved as pic_3.png in the private bitmaps folder is what launch(3)
        // must show as the background.
        Bitmap page = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(app.getDir("bitmaps", Context.MODE_PRIVATE), "pic_3.png"))) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StickerScreenActivity activity = launch(3);
        ImageView pageView = activity.findViewById(R.id.backPhotoView);
        assertEquals(Color.BLUE, ((BitmapDrawable) pageView.getDrawable()).getBitmap().getPixel(5, 5));
        // The page view must sit inside the sticker view, so that stickers draw over the page.
        assertSame(activity.findViewById(R.id.sticker_view), pageView.getParent());
        RecyclerView list = activity.findViewById(R.id.rvHorizontalList);
        assertEquals(39, list.getAdapter().getItemCount());

        // Page 4 was never saved, so the background drawable holds a null bitmap rather than the
        // view having no drawable at all.
        pageView = launch(4).findViewById(R.id.backPhotoView);
        assertNull(((BitmapDrawable) pageView.getDrawable()).getBitmap());
    }

    @Test
    public void pickedStickerIsDrawnOnTheCanvas() throws Exception {
        StickerScreenActivity activity = launch(1);
        assertEquals(Color.WHITE, centrePixel((StickerView) activity.findViewById(R.id.sticker_view)));
        StickerView stickerView = pickSticker(activity, 0);
        // Row 0 is s_1. Its pixel (48, 48), the centre of a 96 pixel image added in the middle of
        // the view, must match the view's centre pixel.
        Bitmap sticker = BitmapFactory.decodeStream(app.getAssets().open("stickers/s_1.png"));
        assertEquals(sticker.getPixel(48, 48), centrePixel(stickerView));
    }

    @Test
    public void stickersDragInsideTheViewAndAnswerTheirIcons() {
        StickerScreenActivity activity = launch(1);
        // s_2 is a square from 8 to 88 in a 96 pixel image.
        StickerView stickerView = pickSticker(activity, 1);
        // A drag from the centre by (-1000, -1000) is expected to stop with the sticker's left and
        // top at 0. The square, which spans 8 to 88, then covers (48, 48), and the centre turns
        // white.
        float x = stickerView.getWidth() / 2f;
        float y = stickerView.getHeight() / 2f;
        touch(stickerView, x, y, x - 1000, y - 1000);
        Bitmap moved = stickerView.createBitmap();
        assertEquals(Color.WHITE, moved.getPixel((int) x, (int) y));
        assertNotEquals(Color.WHITE, moved.getPixel(48, 48));

        // With the sticker's bounds at 0 to 96, (96, 96) is its bottom-right corner, where the
        // icon's event shows a toast. (0, 0) is its top-left delete icon, whose up event removes
        // the sticker and leaves (48, 48) white.
        touch(stickerView, 96, 96, 96, 96);
        assertEquals("Hello World!", ShadowToast.getTextOfLatestToast());
        touch(stickerView, 0, 0, 0, 0);
        assertEquals(Color.WHITE, stickerView.createBitmap().getPixel(48, 48));
    }

    @Test
    public void backPlaysClickAndFinishes() {
        StickerScreenActivity activity = launch(1);
        // Reaches Sound's private static SoundPool by reflection. clearPlayed is needed because
        // the pool is static and still holds plays from earlier launches.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getStaticField(Sound.class, "soundPool"));
        sounds.clearPlayed();
        button(activity, 0).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.click));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveShareButtonAsksForPermissionThenOpensTheDialog() {
        StickerScreenActivity activity = launch(1);
        // The consent dialog shown on launch is the latest dialog. Without permission, save/share
        // only sends the request, so that dialog stays the latest.
        Dialog consent = ShadowDialog.getLatestDialog();
        button(activity, 1).performClick();
        assertEquals(FileUtil.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestCode);
        assertSame(consent, ShadowDialog.getLatestDialog());
        // A granted result sets FileUtil's flag and opens the share dialog with a preview image.
        Dialog dialog = openShareDialog(activity, true);
        assertTrue(dialog.isShowing() && FileUtil.isPermissionWriteGranted());
        assertTrue(((ImageView) dialog.findViewById(R.id.imageView)).getDrawable() != null);

        // Once the app holds the permission, a second press opens a new dialog straight away.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button(activity, 1).performClick();
        assertNotEquals(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.saveButton) != null);
    }

    @Test
    public void saveWritesJpegToPicturesAfterGrantAndNothingAfterDeny() throws Exception {
        // After a denial, the folder named by saveFolderName under Pictures must not exist. After
        // a grant, it must hold exactly one file.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.saveFolderName));
        StickerScreenActivity activity = launch(1);
        openShareDialog(activity, false).findViewById(R.id.saveButton).performClick();
        assertEquals(app.getString(R.string.permission_message), ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists());

        openShareDialog(activity, true).findViewById(R.id.saveButton).performClick();
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // The name is eight digits, an underscore, six digits and .jpg. The first two bytes, 0xFF
        // then 0xD8, are the JPEG start-of-image marker.
        assertTrue(files[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
        try (FileInputStream in = new FileInputStream(files[0])) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // Saving also broadcasts a media scan for the new file's URI, then toasts the file's full
        // path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
        assertEquals("saved in " + files[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThePngThroughTheFileProvider() {
        // Sharing writes the page as images/ColoringPage.png in the cache folder and sends it as a
        // content URI under the app's fileprovider authority, inside a chooser. The text must end
        // with the store link for this package.
        StickerScreenActivity activity = launch(1);
        openShareDialog(activity, true).findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.dalrelio.coloringdogs.fileprovider/images/ColoringPage.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", send.getType());
        assertTrue(new File(app.getCacheDir(), "images/ColoringPage.png").length() > 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                " " + app.getString(R.string.market_url_details_prefix) + "com.dalrelio.coloringdogs"));
    }

    /**
     * Consent is stored in PrefFile as an int under the package name followed by consent_pref_key.
     * As the tests below check, 1 means agreed and 2 means declined.
     */
    private SharedPreferences.Editor consentPrefs() {
        return app.getSharedPreferences("PrefFile", Context.MODE_PRIVATE).edit();
    }

    private String consentKey() {
        return app.getPackageName() + app.getString(R.string.consent_pref_key);
    }

    /**
     * Gives 0 when no answer is stored.
     */
    private int storedConsent() {
        return app.getSharedPreferences("PrefFile", Context.MODE_PRIVATE).getInt(consentKey(), 0);
    }

    /**
     * Each call launches a new screen, so the banner reflects the consent stored at that moment.
     * The AdView here writes whether the request carried npa.
     */
    private String adText() {
        return ((TextView) launch(1).findViewById(R.id.adView)).getText().toString();
    }

    @Test
    public void adRequestIsNonPersonalisedExactlyAfterADecline() {
        // Only the stored value 2, declined, must lead to non-personalised ads. The value 1 gives
        // personalised ones.
        consentPrefs().putInt(consentKey(), 2).commit();
        assertTrue(adText().contains("non-personalised"));
        consentPrefs().putInt(consentKey(), 1).commit();
        assertFalse(adText().contains("non-personalised"));
    }

    @Test
    public void consentDialogStoresTheAnswerOnce() {
        // With no stored answer, the launch shows the consent dialog.
        launch(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.agreeButton).performClick();
        assertEquals(1, storedConsent());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textViewAccepted).getVisibility());
        dialog.findViewById(R.id.closeWindow).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(adText().contains("non-personalised"));
        // The launch inside adText opens no new dialog, because an answer is now stored.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Clearing the preferences makes the next launch ask again.
        consentPrefs().clear().commit();
        launch(1);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.noAgreeButton).performClick();
        assertEquals(2, storedConsent());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textViewDeclined).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.closeWindow).getVisibility());
        assertTrue(adText().contains("non-personalised"));
    }
}
