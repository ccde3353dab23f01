/*
 * Turns a list of asset names into a row of sticker thumbnails. Each row's ImageView shows that
 * asset as a bitmap. A tap loads the same asset again as a drawable and hands a new
 * DrawableSticker to the StickerView shared by all rows. The adapter keeps the list passed in, not
 * a copy, so the item count follows that list's size.
 */
package com.dalrelio.coloringdogs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrelio.coloringdogs.R;
import com.dalrelio.coloringdogs.util.Common;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;

import java.util.ArrayList;

/**
 * Shows the sticker thumbnails; a tap puts that sticker on the sticker view. Names are asset paths
 * without ".png", for example "stickers/s_1".
 */
public class StickerRVAdapter extends RecyclerView.Adapter<StickerRVAdapter.ViewHolder> {
    private final ArrayList<String> names;
    private final StickerView stickerView;

    public StickerRVAdapter(ArrayList<String> names, StickerView stickerView) {
        this.names = names;
        this.stickerView = stickerView;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast holds only while item_sticker's root view is an ImageView. Passing attachToRoot
        // false leaves adding the row to the RecyclerView.
        return new ViewHolder((ImageView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String name = names.get(position);
        // The thumbnail is decoded on every bind, so a row scrolled back into view decodes its
        // asset again.
        holder.imageView.setImageBitmap(Common.loadBitmapImageFromAsset(holder.imageView.getContext(), name));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh drawable and sticker, so tapping one thumbnail twice
                // adds two separate stickers.
                stickerView.addSticker(new DrawableSticker(Common.loadDrawableImageFromAsset(v.getContext(), name)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}
