/*
 * Hosts a sticker editor over a saved coloring picture. onCreate loads the PNG picked by the
 * "picI" extra into a PhotoView, fills a horizontal RecyclerView with 39 sticker names (its
 * adapter receives the StickerView), and sets up the StickerView's icons. The
 * initRequestPermission handler checks the write permission. When the permission is already held,
 * or once onRequestPermissionsResult reports on it, showDialog renders the StickerView into the
 * field bit and offers save or share. Save writes a JPEG through FileUtil, and share writes a PNG
 * to the cache and sends it through a FileProvider URI. The write-permission flag lives in
 * FileUtil's static state, shared with any other caller.
 */
package com.dalrelio.coloringdogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdView;
import com.infocombinat.coloringlib.ImageSaver;
import com.infocombinat.coloringlib.Sound;
import com.dalrelio.coloringdogs.adapter.StickerRVAdapter;
import com.dalrelio.coloringdogs.util.ConsentAd;
import com.dalrelio.coloringdogs.util.FileUtil;
import com.dalrelio.coloringdogs.util.HelloIconEvent;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StickerScreenActivity extends AppCompatActivity {
    private PhotoView backPhotoView;
    private StickerView stickerView;
    /**
     * Snapshot of the StickerView taken each time showDialog runs. Both dialog listeners read it,
     * so save and share use the canvas as it was when the dialog opened.
     */
    private Bitmap bit;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Read from the "picI" intent extra. It selects the file pic_<picI>.png and is attached to the
     * share analytics event.
     */
    private int picI;

    /**
     * Sticker names are this prefix plus 1 through STICKERS_COUNT, from "stickers/s_1" to
     * "stickers/s_39". Changing the count changes how many entries the list holds.
     */
    private static final String STICKERS_FOLDER = "stickers/s_";
    private static final int STICKERS_COUNT = 39;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_screen);
        backPhotoView = findViewById(R.id.backPhotoView);
        stickerView = findViewById(R.id.sticker_view);
        // initRV hands stickerView to the adapter, so stickerView must be looked up before this
        // call, or the adapter would hold null.
        initRV();
        // ConsentAd.init runs before initAds, so a stored consent answer reaches
        // MyApplication.setNPA before initAds asks MyApplication for the ad request.
        new ConsentAd().init(this);
        initAds();
        Bundle extras = getIntent().getExtras();
        // getExtras() is dereferenced directly, so the starting intent must carry extras. A
        // missing "picI" key reads as 0.
        picI = extras.getInt("picI");
        // loadBitmap passes null through unchanged when ImageSaver returns null, so the PhotoView
        // may get a null bitmap.
        backPhotoView.setImageBitmap(loadBitmap());
        initStickers();
        // Makes the hardware volume keys adjust STREAM_MUSIC while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the ordered name list, with index 0 holding "stickers/s_1". The adapter receives this
     * list as is.
     */
    private ArrayList<String> addStickers() {
        ArrayList<String> strArr = new ArrayList<>();
        for (int i = 1; i <= STICKERS_COUNT; i++) {
            strArr.add(STICKERS_FOLDER + i);
        }
        return strArr;
    }

    private void initStickers() {
        stickerView.configDefaultIcons();
        // Appends a HelloIconEvent icon at the right-bottom corner to the icon list set up by
        // configDefaultIcons.
        stickerView.getIcons().add(new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_hello),
                BitmapStickerIcon.RIGHT_BOTTOM, new HelloIconEvent()));
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
    }

    private void initRV() {
        mRecyclerView = findViewById(R.id.rvHorizontalList);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new StickerRVAdapter(addStickers(), stickerView);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Click handler signature (public, View argument). It plays the click sound, then finishes so
     * the previous screen returns.
     */
    public void backToStack(View view) {
        Sound.playSound(Sound.getMap().get("click"));
        finish();
    }

    /**
     * Writes a full-quality JPEG into the public save folder and asks the media scanner to index
     * it. Nothing is written unless FileUtil.isPermissionWriteGranted() is true, which this
     * activity sets once the write permission is granted.
     */
    private void saveImage(Bitmap bitmap) {
        if (FileUtil.isPermissionWriteGranted()) {
            // getNewFile returns null when no folder path can be produced, which leads to the "the
            // file is null" toast below.
            File newFile = FileUtil.getNewFile(getApplicationContext(), this.getString(R.string.saveFolderName));
            if (newFile != null) {
                // This check runs only after a target file exists. Without the permission flag, a
                // null bitmap just produces the permission toast.
                if (bitmap == null)
                    throw new IllegalArgumentException("bmp should not be null");
                try {
                    FileOutputStream outputStream = new FileOutputStream(newFile);
                    // Quality 100 is the highest JPEG setting. The encoded bytes go straight into
                    // the file stream.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    // The scan broadcast asks the media scanner to index the new file so gallery
                    // apps can list it.
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                    Toast.makeText(this, "saved in " + newFile.getAbsolutePath(),
                            Toast.LENGTH_LONG).show();
                } catch (IOException err) {
                    // A failed write only prints the stack trace, and no toast is shown.
                    err.printStackTrace();
                }
            } else {
                Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.permission_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the write-permission request code is handled here. Any other code goes to the
        // superclass.
        switch (requestCode) {
            case FileUtil.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // Only the first result is read, matching the single permission that
                // checkPermissionWRITE_EXTERNAL_STORAGE requests.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileUtil.setPermissionWriteGranted(true);
                    Log.i(FileUtil.TAG, "PermissionAllowed");
                    showDialog();
                } else {
                    FileUtil.setPermissionWriteGranted(false);
                    Log.i(FileUtil.TAG, "PermissionDenied");
                    // The dialog opens on denial too. The flag stays false, so share still works
                    // while save shows the permission toast.
                    showDialog();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private Bitmap loadBitmap() {
        // Loads "pic_" + picI + ".png" from the "bitmaps" directory through ImageSaver. For
        // example, picI 3 gives pic_3.png.
        Bitmap bitmap = new ImageSaver(this).setFileName("pic_" + Integer.toString(picI) + ".png").setDirectoryName("bitmaps").load();
        if (bitmap != null) {
            // Decoded bitmaps are immutable by default, so a mutable ARGB_8888 copy is made.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap;
    }

    private void initAds() {
        boolean showAds = ((MyApplication) getApplication()).getShowAds();
        // The ad is requested only when the application reports ads should show. Otherwise the
        // AdView never gets a request.
        if (showAds) {
            AdView adView = findViewById(R.id.adView);
            adView.loadAd(((MyApplication) getApplication()).getAdRequest());
        }
    }

    public void initRequestPermission(View view) {
        Sound.playSound(Sound.getMap().get("click"));
        // When the permission is missing, the check starts the system request and returns false.
        // The dialog then opens from onRequestPermissionsResult instead.
        if (FileUtil.checkPermissionWRITE_EXTERNAL_STORAGE(StickerScreenActivity.this)) {
            // Setting the flag here covers API levels below 23 and permissions granted earlier,
            // where no result callback follows.
            FileUtil.setPermissionWriteGranted(true);
            showDialog();
        }
    }

    public void showDialog() {
        final Dialog dialog = new Dialog(StickerScreenActivity.this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_save);

        ImageButton saveButton = dialog.findViewById(R.id.saveButton);
        ImageButton shareButton = dialog.findViewById(R.id.shareButton);
        ImageView imageView = dialog.findViewById(R.id.imageView);

        // The snapshot is taken when the dialog opens, so stickers added after that are not in the
        // saved or shared image.
        bit = stickerView.createBitmap();
        imageView.setImageBitmap(bit);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sound.playSound(Sound.getMap().get("click"));
                saveImage(bit);
                dialog.dismiss();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sound.playSound(Sound.getMap().get("click"));
                share(bit);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void share(Bitmap bitmap) {
        // Logs "Coloring_Share_Click" with picI as a parameter before sharing.
        Map<String, String> params = new HashMap<>();
        params.put("picI", Integer.toString(picI));
        FlurryAgent.logEvent("Coloring_Share_Click", params);
        // The share text is share_body, a space, then the market URL prefix joined directly to
        // this app's package name.
        shareBitmap(bitmap, "ColoringPage", getString(R.string.share_body) + " " + getString(R.string.market_url_details_prefix) + getPackageName());
    }

    private void shareBitmap(Bitmap bitmap, String fileName, String body) {
        try {
            // Writes to cacheDir/images/ColoringPage.png. The name is fixed, so each share
            // overwrites the previous file. mkdirs is harmless when the folder already exists.
            File file = new File(getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream fOut = new FileOutputStream(file + "/" + fileName + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            File imageFile = new File(new File(getCacheDir(), "images"), fileName + ".png");
            // getUriForFile needs a provider registered under this authority whose paths cover the
            // cache images folder; otherwise it throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", imageFile);
            if (uri != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // Cache files are private to this app, so the receiver gets read access through
                // this URI grant.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, getContentResolver().getType(uri));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
