/*
 * Offers no sticker listener, unlike the library's StickerView with its OnStickerOperationListener
 * callbacks for add, click, drag and delete.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sticker library's StickerView: a FrameLayout that draws its children, then its
 * stickers, then the icons of the current sticker. A finger drags the sticker it touches; a finger
 * on an icon goes to the icon's event instead. Rotation, zoom and flip are not rebuilt.
 */
public class StickerView extends FrameLayout {
    private static final float ICON_RADIUS = 24;

    private final List<DrawableSticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private DrawableSticker currentSticker;
    private BitmapStickerIcon currentIcon;
    private boolean locked;
    private boolean constrained;
    private boolean showIcons = true;
    private float lastX;
    private float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the current sticker a delete icon at its top left corner.
     */
    public void configDefaultIcons() {
        // Adds only a red oval delete icon. The library's configDefaultIcons also adds zoom and
        // flip icons at other corners.
        ShapeDrawable deleteDrawable = new ShapeDrawable(new OvalShape());
        deleteDrawable.getPaint().setColor(Color.RED);
        icons.clear();
        icons.add(new BitmapStickerIcon(deleteDrawable, BitmapStickerIcon.LEFT_TOP, new StickerIconEvent() {
            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {
            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {
            }

            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                stickers.remove(currentSticker);
                currentSticker = null;
            }
        }));
    }

    public List<BitmapStickerIcon> getIcons() {
        return icons;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /**
     * Puts the sticker in the middle of the view and makes it the current one.
     */
    public void addSticker(DrawableSticker sticker) {
        // Keeps the sticker at its drawable's own size, whereas the library's addSticker scales it
        // to fit within the view.
        sticker.bounds.offsetTo((getWidth() - sticker.bounds.width()) / 2,
                (getHeight() - sticker.bounds.height()) / 2);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    /**
     * The view as drawn, children and stickers, without the icons.
     */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        showIcons = false;
        draw(new Canvas(bitmap));
        showIcons = true;
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect rect = new Rect();
        for (DrawableSticker sticker : stickers) {
            sticker.bounds.round(rect);
            sticker.drawable.setBounds(rect);
            sticker.drawable.draw(canvas);
        }
        if (showIcons && currentSticker != null) {
            for (BitmapStickerIcon icon : icons) {
                RectF iconBounds = iconBounds(icon);
                iconBounds.round(rect);
                icon.drawable.setBounds(rect);
                icon.drawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentIcon = findIcon(x, y);
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionDown(this, event);
                } else {
                    currentSticker = findSticker(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionMove(this, event);
                } else if (currentSticker != null && !locked) {
                    moveCurrentSticker(x - lastX, y - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionUp(this, event);
                }
                currentIcon = null;
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void moveCurrentSticker(float dx, float dy) {
        RectF bounds = currentSticker.bounds;
        bounds.offset(dx, dy);
        if (constrained) {
            bounds.offsetTo(Math.max(0, Math.min(bounds.left, getWidth() - bounds.width())),
                    Math.max(0, Math.min(bounds.top, getHeight() - bounds.height())));
        }
    }

    private RectF iconBounds(BitmapStickerIcon icon) {
        RectF bounds = currentSticker.bounds;
        float x = (icon.gravity & 1) == 0 ? bounds.left : bounds.right;
        float y = (icon.gravity & 2) == 0 ? bounds.top : bounds.bottom;
        return new RectF(x - ICON_RADIUS, y - ICON_RADIUS, x + ICON_RADIUS, y + ICON_RADIUS);
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker != null) {
            for (BitmapStickerIcon icon : icons) {
                if (iconBounds(icon).contains(x, y)) {
                    return icon;
                }
            }
        }
        return null;
    }

    private DrawableSticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).bounds.contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }
}
