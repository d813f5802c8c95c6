/*
 * Lists photo book options from parallel arrays: names[i], sizes[i] and prices[i] as text, and
 * imageIds[i] as a drawable loaded by Glide. The superclass gets names, so the row count is
 * names.length and the other arrays need at least that many entries. Rows come from photo_book_row
 * and are recycled through a PhotoBookHolder kept as the view's tag.
 */
package com.galnotra.mate.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnotra.mate.R;

public class PhotoBookAdapter extends ArrayAdapter<String> {

    int[] imageIds;
    Activity activity;
    String[] names;
    String[] prices;
    String[] sizes;
    Integer selectedIndex = -1;

    /**
     * The arrays are kept by reference, so later changes to them show up on the next bind.
     */
    public PhotoBookAdapter(Activity context, String[] names,  String[] sizes, String[] prices, int[] imageIds ) {
        super(context, R.layout.main_row, names);

        this.names = names;
        this.activity = context;
        this.prices = prices;
        this.sizes = sizes;
        this.imageIds = imageIds;

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        PhotoBookHolder holder;
        // With nothing to reuse, the row is inflated against parent for its layout params without
        // being attached, and its four views are found once.
        if(view==null) {
            holder = new PhotoBookHolder();
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.photo_book_row, parent, false);

            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.priceView = (TextView) view.findViewById(R.id.price);
            holder.sizeView = (TextView) view.findViewById(R.id.size);
            holder.imageView = (ImageView) view.findViewById(R.id.image);

            view.setTag(holder);
        }
        else {
            holder = (PhotoBookHolder)view.getTag();
        }
        holder.nameView.setText(names[position]);

        holder.priceView.setText(prices[position]);
        holder.sizeView.setText(sizes[position]);
        // Glide loads the resource id into the reused ImageView, replacing any earlier request for
        // that view.
        Glide.with(activity).load(imageIds[position])
                .into(holder.imageView);


        return view;

    }

    /**
     * Holds one row's views so that rebinding skips findViewById.
     */
    static class PhotoBookHolder {
        private TextView nameView;
        private TextView priceView;
        private TextView sizeView;
        private ImageView imageView;

    }

}
