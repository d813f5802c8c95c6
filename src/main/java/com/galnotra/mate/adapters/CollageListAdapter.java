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

import com.bumptech.glide.g_2;
import com.galnotra.mate.R;

import java.util.ArrayList;

/**
 * Collage rows with titles. The row count comes from values, so imagePaths needs an entry for
 * every title.
 */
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
    // A fresh row is inflated on every call; convertView is not reused.
    View rowView = inflater.inflate(R.layout.my_collages_lv_item, parent, false);
    final TextView titleView = (TextView) rowView.findViewById(R.id.textView3);
    final ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView19);
    g_2.b(context)
        .a(imagePaths.get(position))
        .j().a(true).a(com.bumptech.glide.load.b.b_2.NONE).a()
        .a(new com.bumptech.glide.g.b.g<Bitmap>(640,640) {
        @Override
        public void a(Bitmap resource, com.bumptech.glide.g.a.c_2<? super Bitmap> glideAnimation) {

          imageView.setImageBitmap(resource);
          System.out.println(resource.getWidth()+" "+resource.getHeight());
          // The title is set only once the bitmap arrives, so a row whose image fails to load
          // keeps the layout's default text.
          titleView.setText(titles.get(position));

        }

        @Override
        public void b(Drawable errorDrawable) {
          super.b(errorDrawable);
        }
      });


    return rowView;
  }
}
