/*
 * Lists collages, pairing titles[i] with the image at imagePaths[i]. Each row is inflated afresh,
 * and Glide decodes the image as a bitmap into a 640 by 640 target. The title is filled in only
 * from Glide's success or failure callback. Both lists are indexed by the same position, and the
 * superclass counts rows from titles, so imagePaths needs at least as many entries.
 */
package com.galnotra.mate.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galnotra.mate.R;

import java.util.ArrayList;

public class CollageListAdapter extends ArrayAdapter<String> {
  private final Context context;
  private ArrayList<String> titles;
  private  ArrayList<String> imagePaths;



  public CollageListAdapter(Context context, ArrayList<String> values, ArrayList<String> imagePaths) {
    super(context, R.layout.my_collages_lv_item, values);
    this.context = context;
    this.titles = values;
    this.imagePaths = imagePaths;

  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // No convertView is reused: every call inflates a new row, so the Glide target below always
    // writes into the row it was created for.
    View rowView = inflater.inflate(R.layout.my_collages_lv_item, parent, false);
    final TextView titleView = (TextView) rowView.findViewById(R.id.textView3);
    final ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView19);
    // Memory and disk caching are both skipped, so each bind decodes the file again and shows its
    // current content. centerCrop fills the 640 by 640 size the target asks for.
    Glide.with(context)
        .load(imagePaths.get(position))
        .asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()
        .into(new SimpleTarget<Bitmap>(640,640) {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

          imageView.setImageBitmap(resource);
          System.out.println(resource.getWidth()+" "+resource.getHeight());
          // The title is set once the bitmap arrives, or once its load fails.
          titleView.setText(titles.get(position));

        }

        // Calling super keeps SimpleTarget's default failure handling; the title is then shown, so
        // a row whose image failed still has its label.
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
          super.onLoadFailed(e, errorDrawable);
          titleView.setText(titles.get(position));
        }
      });


    return rowView;
  }
}
