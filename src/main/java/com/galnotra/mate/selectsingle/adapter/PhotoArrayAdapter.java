/*
 * Feeds a grid of photo thumbnails from a list of TextValue entries. getCount and getView use the
 * photos list rather than the ArrayAdapter's own items. A tapped thumbnail calls selectImage on
 * the PhotoSelectActivitySingle, which must be the context.
 */
package com.galnotra.mate.selectsingle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galnotra.mate.R;
import com.galnotra.mate.TextValue;
import com.galnotra.mate.selectsingle.PhotoSelectActivitySingle;

import java.util.ArrayList;

/**
 * Grid over TextValue entries whose getValue() is the photo url. A tap on a thumbnail picks it.
 */
public class PhotoArrayAdapter extends ArrayAdapter<String> {
    ArrayList<TextValue> photos;
    Context context;
    LayoutInflater inflater;

    public PhotoArrayAdapter(Context context, int textViewResourceId, ArrayList<TextValue> photos) {
        // The super list stays empty; getCount is overridden so the photos list decides how many
        // cells there are.
        super(context, textViewResourceId);
        this.photos = photos;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(ArrayList<TextValue> photos) {
        // This only swaps the list; the caller must call notifyDataSetChanged for the grid to
        // redraw.
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.photoitem_single, null);
        }
        final String url = photos.get(position).getValue();
        ImageView thumbnail = (ImageView) view.findViewById(R.id.photoThumbnail);
        Glide.with(context).load(url).override(200, 200).centerCrop().into(thumbnail);
        // A new listener is set on every bind, so a recycled view picks up its new url instead of
        // the previous one.
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoSelectActivitySingle) context).selectImage(url);
            }
        });
        return view;
    }
}
