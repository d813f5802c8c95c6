/*
 * Backs the single picker's Flickr grid with a PhotoList. Each cell loads the photo's small square
 * url as a 200 by 200 centre-cropped thumbnail. A tap hands the photo's large url to selectImage
 * on the PhotoSelectActivitySingle, which must be the context.
 */
package com.galnotra.mate.selectsingle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galnotra.mate.R;
import com.galnotra.mate.selectsingle.PhotoSelectActivitySingle;
import com.googlecode.flickrjandroid.photos.PhotoList;

/**
 * Grid over a Flickr photo list. A tap on a thumbnail picks that photo's large url.
 */
public class PhotoDataAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflater;
    PhotoList items;

    public PhotoDataAdapter(Context context, PhotoList list) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = list;
    }

    public void setItems(PhotoList list) {
        // This only replaces the list; calling notifyDataSetChanged is up to the caller.
        this.items = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid can be set up before any photos arrive.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photoitem_single, null);
        }
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.photoThumbnail);
        Glide.with(context).load(items.get(position).getSmallSquareUrl()).override(200, 200)
                .centerCrop().into(thumbnail);
        // items and position are read at tap time, so a list swapped in by setItems since binding
        // is the one used.
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoSelectActivitySingle) context).selectImage(items.get(position).getLargeUrl());
            }
        });
        return convertView;
    }
}
