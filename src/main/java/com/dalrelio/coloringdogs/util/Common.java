/*
 * Static helpers that find images by base name: a drawable resource id looked up by name, or a PNG
 * in the assets folder decoded as a Bitmap or a Drawable. Both asset loaders append ".png" to the
 * given name. When opening the asset throws an IOException, they fall back to the
 * ic_launcher_background drawable.
 */
package com.dalrelio.coloringdogs.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.dalrelio.coloringdogs.R;

import java.io.IOException;
import java.io.InputStream;

public class Common {
    public static int loadResourseImageFromDrawable(Context context, String fileName) {
        // getIdentifier returns 0 when no drawable has that name, so callers receive 0 rather than
        // an exception.
        return context.getResources().getIdentifier(fileName,
                "drawable", context.getPackageName());
    }

    public static Bitmap loadBitmapImageFromAsset(Context context, String fileName)
    {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream;
        Bitmap bitmap = null;
        try
        {
            // The path is relative to the assets root. For example, "stickers/s_1" opens
            // stickers/s_1.png.
            inputStream = assetManager.open(fileName+".png");
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        catch (IOException e)
        {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_background);
        }
        return bitmap;
    }

    public static Drawable loadDrawableImageFromAsset(Context context, String fileName)
    {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream;
        Drawable res;
        try
        {
            inputStream = assetManager.open(fileName + ".png");
            res = Drawable.createFromStream(inputStream, null);
            inputStream.close();
        }
        catch (IOException e)
        {
            res = context.getResources().getDrawable(R.drawable.ic_launcher_background);
        }
        return res;
    }
}
