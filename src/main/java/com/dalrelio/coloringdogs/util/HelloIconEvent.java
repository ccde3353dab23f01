/*
 * Handles touches on the extra corner icon that StickerScreenActivity adds to its StickerView.
 * Lifting the finger shows a short "Hello World!" toast using the StickerView's context, while
 * press and move do nothing.
 */
package com.dalrelio.coloringdogs.util;

import android.view.MotionEvent;
import android.widget.Toast;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;

public class HelloIconEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Toast.makeText(stickerView.getContext(), "Hello World!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        // do nothing
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        // do nothing
    }
}
