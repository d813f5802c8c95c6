package com.galnotra.mate;

import android.content.Context;
import android.content.Intent;

import com.galnotra.mate.selectsingle.PhotoSelectActivitySingle;

import java.util.ArrayList;

import ly.kite.i.b_2;

/**
 * The app's own photo source for the print SDK: the single photo picker (Flickr, Facebook), which
 * answers with the chosen photo's url in "imageurl".
 */
public class CustomImageSource extends ly.kite.journey.a_2 {

    @Override
    public Intent a(Context context) {
        return new Intent(context, PhotoSelectActivitySingle.class);
    }

    @Override
    public ArrayList<b_2> a(Intent result) {
        ArrayList<b_2> assets = new ArrayList<b_2>();
        if (result != null && result.getStringExtra("imageurl") != null) {
            assets.add(new b_2(result.getStringExtra("imageurl")));
        }
        return assets;
    }
}
