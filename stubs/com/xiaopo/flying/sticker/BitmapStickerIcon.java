package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the sticker library's icon: a drawable at one corner of the current sticker and the
 * event that a finger on it gets.
 */
public class BitmapStickerIcon {
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_BOTTOM = 3;

    final Drawable drawable;
    final int gravity;
    final StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity, StickerIconEvent iconEvent) {
        this.drawable = drawable;
        this.gravity = gravity;
        this.iconEvent = iconEvent;
    }
}
