/*
 * Checks the Common and FileUtil helpers directly against Robolectric shadows, without opening the
 * sticker screen. The tests cover the fallbacks for absent assets and drawable names, the file
 * location when external storage is unmounted, and the three outcomes of the read-permission
 * check: a direct request, an explanation dialog first, and an already granted permission.
 */
package com.dalrelio.coloringdogs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dalrelio.coloringdogs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void commonFallsBackForMissingAssetsAndUnknownNames() {
        // A missing asset still yields a bitmap, filled with grey 0xFF9E9E9E, so callers get the
        // fallback rather than null.
        assertEquals(0xFF9E9E9E, Common.loadBitmapImageFromAsset(app, "stickers/none").getPixel(1, 1));
        assertTrue(Common.loadDrawableImageFromAsset(app, "stickers/none") != null);
        assertEquals(R.drawable.ic_hello, Common.loadResourseImageFromDrawable(app, "ic_hello"));
        // An unknown drawable name gives 0 rather than throwing.
        assertEquals(0, Common.loadResourseImageFromDrawable(app, "no_such_drawable"));
    }

    @Test
    public void newFileGoesToFilesFolderWhenExternalStorageIsNotMounted() {
        // With storage unmounted, the new file goes to the app's files folder. Its name still
        // follows the eight digits, underscore, six digits, .jpg pattern.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        File file = FileUtil.getNewFile(app, "ColoringDogs");
        assertEquals(app.getFilesDir(), file.getParentFile());
        assertTrue(file.getName().matches("\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    public void readPermissionIsRequestedOrExplainedFirst() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertFalse(FileUtil.checkPermissionREAD_EXTERNAL_STORAGE(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(FileUtil.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, request.requestCode);

        // When a rationale should be shown, the check opens an AlertDialog instead of requesting
        // at once. The last request stays the same object until the positive button is pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, true);
        assertFalse(FileUtil.checkPermissionREAD_EXTERNAL_STORAGE(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("External storage" + app.getString(R.string.permission_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request that follows the button click runs through the main looper, so the looper
        // must be idled before the new request appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());

        // With the permission granted, the check returns true.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(FileUtil.checkPermissionREAD_EXTERNAL_STORAGE(activity));
    }
}
