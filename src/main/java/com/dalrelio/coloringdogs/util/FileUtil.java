/*
 * Static helpers that choose where saved pictures go and ask for storage permissions at runtime.
 * getNewFile names each file after the current second. It places the file in a named folder under
 * the public Pictures directory when external storage is mounted, otherwise in the app's internal
 * files directory. The check methods return true when the permission is already held or the API
 * level is below 23. Otherwise they start a system request whose result arrives in the calling
 * activity's onRequestPermissionsResult. Two static flags, set and read by callers, hold
 * permission outcomes for the whole process and start false in each new process.
 */
package com.dalrelio.coloringdogs.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.dalrelio.coloringdogs.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {
    public final static String TAG = "FileUtil";
    /**
     * Assigned only in getFolderName and only while the write flag is true. It keeps the last
     * folder between calls.
     */
    private static File mediaStorageDir;
    private static boolean permissionWriteGranted = false;
    private static boolean permissionReadDenied = false;

    /**
     * Request codes handed to requestPermissions. Activities tell results apart by them, so the
     * two must differ.
     */
    public final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    public final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 456;

    /*
     * create folder for photos
     */
    public static String getFolderName(String saveFolderName) {
        // The folder is rebuilt from the given name only when the write flag is set. Otherwise the
        // previous mediaStorageDir is reused.
        if (FileUtil.isPermissionWriteGranted()) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), saveFolderName);
        }
        if (!mediaStorageDir.exists()) {
            // A failed mkdirs returns an empty string, which getNewFile treats as no folder and
            // answers with null.
            if (!mediaStorageDir.mkdirs()) {
                Log.i(FileUtil.TAG, "mkdirs");
                return "";
            }
        }
        // For example, a folder name "MyPics" resolves to <Pictures directory>/MyPics.
        return mediaStorageDir.getAbsolutePath();
    }

    /*
     * check if external memory available
     */
    private static boolean isSDAvailable() {
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }

    public static File getNewFile(Context context, String saveFolderName) {
        // Locale.US keeps the digits ASCII on any device locale. Names have one-second resolution,
        // so two saves in the same second map to the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date());
        String folderPath;
        if (FileUtil.isSDAvailable()) {
            Log.i(FileUtil.TAG, "SDAvailable");
            folderPath = getFolderName(saveFolderName);
        } else {
            Log.i(FileUtil.TAG, "SDNotAvailable");
            // Without mounted external storage, the file goes to the app's private files
            // directory.
            folderPath = context.getFilesDir().getPath();
        }
        if (TextUtils.isEmpty(folderPath)) {
            return null;
        }
        return new File(folderPath, timeStamp + ".jpg");
    }

    public static boolean checkPermissionREAD_EXTERNAL_STORAGE(
            final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        // Runtime permission checks start at API 23 (M). Below that, the install-time grant is
        // assumed and true is returned.
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, the explanation dialog appears and its button
                // makes the request; otherwise the request is made directly. Either way false is
                // returned now and the outcome arrives later.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    FileUtil.showDialog("External storage", context,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            FileUtil.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public static boolean checkPermissionWRITE_EXTERNAL_STORAGE(final Context context) {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                // The context must be an Activity for this cast. The result reaches that activity
                // with code MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE (456).
                ActivityCompat.requestPermissions((Activity) context, new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    public static void showDialog(String msg, final Context context,
                                  final String permission) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(R.string.permission_title);
        // The message is msg followed directly by permission_message, with no separator between
        // them.
        alertBuilder.setMessage(msg + context.getString(R.string.permission_message));

        alertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Whatever permission was passed in, the request goes out with the read
                        // request code (123).
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission},
                                FileUtil.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    public static void setPermissionReadDenied(boolean permissionReadDenied) {
        FileUtil.permissionReadDenied = permissionReadDenied;
    }

    public static boolean isPermissionReadDenied() {
        return FileUtil.permissionReadDenied;
    }

    /**
     * Callers set this to true when the write permission is granted; saving proceeds only when it
     * is true.
     */
    public static boolean isPermissionWriteGranted() {
        return FileUtil.permissionWriteGranted;
    }

    public static void setPermissionWriteGranted(boolean permissionWriteGranted) {
        FileUtil.permissionWriteGranted = permissionWriteGranted;
    }
}
