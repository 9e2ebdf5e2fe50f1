/*
 * Feeds a RecyclerView one ImageView per entry of a list of image file paths. Each holder inflates
 * item_photo, and each bind decodes the file at that position straight from disk into the holder's
 * ImageView. The list is kept by reference, so the caller's later edits to it show up in
 * getItemCount and in later binds.
 */
package com.zalvotor.hse.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvotor.hse.R;

import java.util.ArrayList;

/**
 * Shows the picked photos, one image per file path.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private ArrayList<String> photoPaths;
    private Context mContext;

    public PhotoAdapter(Context mContext, ArrayList<String> photoPaths) {
        this.mContext = mContext;
        this.photoPaths = photoPaths;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_photo, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // decodeFile runs on the calling thread at full size on every bind; a file it cannot
        // decode gives null, which leaves the ImageView empty.
        holder.ivPhoto.setImageBitmap(BitmapFactory.decodeFile(photoPaths.get(position)));
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
        }
    }
}
