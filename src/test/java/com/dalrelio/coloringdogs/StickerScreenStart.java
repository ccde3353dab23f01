package com.dalrelio.coloringdogs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start, not a test: opens the sticker screen in Robolectric as the colouring screen would, for
 * page -DpicI (default 1), with -Dpage copied in as that saved page, and saves a screenshot.
 * Run: mvn -q test -Dtest=StickerScreenStart -DpicI=3 -Dpage=path/to/page.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerScreenStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A value that is not a number throws NumberFormatException.
        int picI = Integer.parseInt(System.getProperty("picI", "1"));
        String page = System.getProperty("page");
        if (page != null) {
            // The screen loads page picI from this name in the private "bitmaps" folder. Any file
            // already there is replaced, and without -Dpage the page stays empty.
            Files.copy(new File(page).toPath(), new File(app.getDir("bitmaps", Context.MODE_PRIVATE),
                    "pic_" + picI + ".png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent intent = new Intent(app, StickerScreenActivity.class).putExtra("picI", picI);
        View screen = Robolectric.buildActivity(StickerScreenActivity.class, intent).setup().get()
                .getWindow().getDecorView();
        // The size is whatever the decor view got from Robolectric's default display during
        // setup().
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory. FileOutputStream creates no folders, so
        // target must exist.
        File out = new File("target/sticker-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
