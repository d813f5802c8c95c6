/*
 * Lists products as rows showing names[i] over one shared background color, with imageIds[i]
 * loaded by Glide. The superclass gets names, so the row count is names.length and imageIds needs
 * as many entries. Rows come from product_select_row and are recycled through a ProductHolder tag.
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

public class ProductSelectAdapter extends ArrayAdapter<String> {

    int[] imageIds;
    Activity activity;
    String[] names;
    /**
     * A single color value applied to every row's title.
     */
    int background;
    public ProductSelectAdapter(Activity context, String[] names, int[] imageIds, int background ) {
        super(context, R.layout.main_row, names);

        this.names = names;
        this.activity = context;
        this.imageIds = imageIds;
        this.background = background;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ProductHolder holder;
        // A fresh row is inflated and its two views found once; a reused row gets its holder back
        // from the tag.
        if(view==null) {
            holder = new ProductHolder();
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_select_row, parent, false);

            holder.titleView = (TextView) view.findViewById(R.id.textView10);
            holder.imageView = (ImageView) view.findViewById(R.id.imageView20);

            view.setTag(holder);
        }
        else {
            holder = (ProductHolder)view.getTag();
        }
        holder.titleView.setText(names[position]);
        holder.titleView.setBackgroundColor(background);
        // Set before Glide starts the load, because Glide reads the view's scale type at that
        // point to choose its crop.
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(activity).load(imageIds[position]).into(holder.imageView);

        return view;

    }

    static class ProductHolder {
        private TextView titleView;
        private ImageView imageView;
    }

}
