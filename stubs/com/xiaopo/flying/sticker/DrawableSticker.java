package com.xiaopo.flying.sticker;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the sticker library's drawable sticker: a drawable at its place in the StickerView,
 * at its own size (no rotation, zoom or flip).
 */
public class DrawableSticker {
    private static final int DEFAULT_SIZE = 96;

    final Drawable drawable;
    final RectF bounds;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        bounds = new RectF(0, 0, width > 0 ? width : DEFAULT_SIZE, height > 0 ? height : DEFAULT_SIZE);
    }
}
