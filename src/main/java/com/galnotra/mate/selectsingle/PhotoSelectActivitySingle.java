/*
 * Lets the user pick one photo. A two-page ViewPager holds a Flickr photos page and a Facebook
 * albums page in single mode. When a thumbnail is tapped, the photo grids' adapters call
 * selectImage on this activity, which ends it with RESULT_OK and the url under "imageurl".
 * onNewIntent keeps getIntent() current for the Flickr page.
 */
package com.galnotra.mate.selectsingle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.galnotra.mate.R;
import com.galnotra.mate.album.FacebookAlbumsFragment;
import com.galnotra.mate.selectsingle.fragment.FlickrPhotosFragment;

/**
 * Picks one photo from Flickr or a Facebook album and returns its url in "imageurl".
 */
public class PhotoSelectActivitySingle extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select_single);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ViewPager viewPager = (ViewPager) findViewById(R.id.singlephotopager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is Flickr. Every other position, here only 1, is the albums page
                // opened with single set, so a tapped album uses the single picker's photos
                // fragment.
                if (position == 0) {
                    return new FlickrPhotosFragment();
                }
                return FacebookAlbumsFragment.newInstance(true);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow the same split as getItem: page 0 Flickr, page 1 Facebook.
                return getString(position == 0 ? R.string.single_tab_flickr : R.string.single_tab_facebook);
            }
        });
    }

    // The Flickr sign-in callback comes back to this activity; FlickrPhotosFragment reads it in onResume.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() would keep returning the intent that first started the
        // activity.
        setIntent(intent);
    }

    public void selectImage(String url) {
        Intent result = new Intent();
        result.putExtra("imageurl", url);
        setResult(RESULT_OK, result);
        finish();
    }
}
