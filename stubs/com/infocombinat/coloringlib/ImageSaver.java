package com.infocombinat.coloringlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Stand-in for the coloring library's ImageSaver: reads a saved image from one of the app's private
 * folders.
 */
public class ImageSaver {
    private final Context context;
    private String fileName;
    private String directoryName;

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    /**
     * Returns null when the file does not exist or cannot be decoded.
     */
    public Bitmap load() {
        File file = new File(context.getDir(directoryName, Context.MODE_PRIVATE), fileName);
        return BitmapFactory.decodeFile(file.getPath());
    }
}
