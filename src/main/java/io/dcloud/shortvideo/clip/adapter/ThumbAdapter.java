/*
 * Feeds a RecyclerView strip of thumbnails from a list that the adapter keeps by reference and
 * does not copy. The item count and the images therefore follow whatever the owner puts into that
 * list, and the owner has to notify the adapter after each change. Each holder looks up its
 * ImageView once, when it is created, so binding only swaps the drawable.
 */
package io.dcloud.shortvideo.clip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.dcloud.shortvideo.clip.VideoClipR;

import java.util.List;

/**
 * Shows one thumbnail per item of the strip. A null item has no frame yet and shows the
 * translucent black drawable.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbHolder> {

    private Context context;
    /**
     * This is the caller's own list; a null slot means that frame has not been taken yet.
     */
    private List<Bitmap> thumbs;

    public ThumbAdapter(Context context, List<Bitmap> thumbs) {
        this.context = context;
        this.thumbs = thumbs;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(context).inflate(VideoClipR.LAYOUT_VIDEO_THUMB_ITEM, parent, false);
        return new ThumbHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        Bitmap bitmap = thumbs.get(position);
        // Both branches set the image, because a recycled holder would otherwise keep showing the
        // previous item's picture.
        if (bitmap == null) {
            holder.thumbImage.setImageResource(VideoClipR.DRAWABLE_BLACK_TRANS_COLOR);
        } else {
            holder.thumbImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;

        ThumbHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(VideoClipR.ID_THUMB_IMAGE);
        }
    }
}
