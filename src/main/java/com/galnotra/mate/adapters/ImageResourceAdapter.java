/*
 * Shows drawable resources from an int array and marks one chosen index with a frame background.
 * The superclass gets no data, so getCount comes from the array length. Views are recycled through
 * an ImageHolder tag.
 */
package com.galnotra.mate.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.galnotra.mate.R;

public class ImageResourceAdapter extends ArrayAdapter<String> {

    int[] images;
    private LayoutInflater inflater;


public ImageResourceAdapter(Context context, int[] images) {
        super(context, R.layout.multivpitem);

        this.images = images;

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

/**
 * Starts at 0, so the first image is framed until setSelected picks another index; a value outside
 * the array frames nothing.
 */
int selected = 0;

/**
 * Only stores the index; the frame moves when getView next binds the rows.
 */
public void setSelected(int position){
        selected = position;

        }

@Override
public int getCount() {
        return this.images.length;
        }

private static class ImageHolder {
    public ImageView imageView;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
    ImageHolder holder;
    if(convertView == null) {
    convertView = inflater.inflate(R.layout.multivpitem, parent, false);
        holder = new ImageHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
        convertView.setTag(holder);
        } else {
        holder = (ImageHolder) convertView.getTag();
        }
        holder.imageView.setImageResource(images[position]);
        // The non-selected branch sets a transparent background, so a recycled view that had been
        // framed loses its frame.
        if (selected == position){holder.imageView.setBackgroundResource(R.drawable.photo_frame);} else {holder.imageView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        }
        return convertView;
        }
}
