package com.galnotra.mate.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.galnotra.mate.R;
import com.galnotra.mate.adapters.PhotoPickAdapter;
import com.galnotra.mate.adapters.PreviewAdapter;
import com.galnotra.mate.album.FacebookAlbumsFragment;
import com.galnotra.mate.collage.GalleryFragment;
import com.galnotra.mate.collage.PhotoGridFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks up to eight photos for one collage part from the device gallery, Flickr and Facebook
 * albums, shown as pages. The chosen photos show in a strip below, where a tap deselects one.
 * Continue hands them to CollageGrid, whose result goes back to the caller's request.
 */
public class PhotoSelectActivityMultiple extends AppCompatActivity {

    // Shared by every grid adapter, so the cap counts photos chosen from any source.
    public static int selectedCount = 0;
    // Keyed by the hashCode of the path, as the grid adapters key their stored flags.
    public HashMap<Integer, String> selectedPhotos = new HashMap<Integer, String>();
    // In the order they were chosen.
    public ArrayList<String> selectedPaths = new ArrayList<String>();
    SharedPreferences prefs;
    ViewPager viewPager;
    PreviewAdapter previewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select_multiple);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // A new pick starts with nothing chosen, in memory and in the flags the grids read.
        selectedCount = 0;
        prefs = getSharedPreferences("moobins5411", MODE_PRIVATE);
        prefs.edit().clear().commit();

        previewAdapter = new PreviewAdapter(this, selectedPaths);
        ((GridView) findViewById(R.id.previewGrid)).setAdapter(previewAdapter);

        viewPager = (ViewPager) findViewById(R.id.photopager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new GalleryFragment();
                } else if (position == 1) {
                    return new PhotoGridFragment();
                }
                return FacebookAlbumsFragment.newInstance(false);
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                int[] titles = {R.string.picker_gallery, R.string.picker_flickr, R.string.picker_facebook};
                return getString(titles[position]);
            }
        });
    }

    // The Flickr sign-in callback comes back to this activity; PhotoGridFragment reads it in onResume.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_select_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.view_type:
                viewPager.setCurrentItem(0);
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof GalleryFragment) {
                        ((GalleryFragment) fragment).chooseViewType();
                    }
                }
                return true;
            case R.id.continue_selection:
                if (selectedPaths.isEmpty()) {
                    Toast.makeText(this, R.string.picker_nothing_selected, Toast.LENGTH_SHORT).show();
                    return true;
                }
                Intent intent = new Intent(this, CollageGrid.class);
                intent.putStringArrayListExtra("imageurls", selectedPaths);
                intent.putExtra("layoutID", CollageGrid.templateLayouts(selectedPaths.size())[0]);
                // The part editor answers the collage editor's request in this picker's place.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void addSelectedPath(String path) {
        selectedPaths.add(path);
    }

    public void removeSelectedPath(String path) {
        selectedPaths.remove(path);
    }

    public void addSelectedPhoto(int key, String path) {
        selectedPhotos.put(key, path);
    }

    public void removeSelectedPhoto(int key) {
        selectedPhotos.remove(key);
    }

    public void refreshSelection() {
        previewAdapter.notifyDataSetChanged();
    }

    /**
     * Deselects a photo from the strip: its stored flag, the count, the lists, and every grid that
     * shows it.
     */
    public void onPreviewPhotoClick(String path, int key) {
        prefs.edit().putBoolean(String.valueOf(key), false).commit();
        selectedCount--;
        removeSelectedPath(path);
        removeSelectedPhoto(key);
        refreshGrids(getSupportFragmentManager(), key);
        refreshSelection();
    }

    private void refreshGrids(FragmentManager fragmentManager, int key) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof GalleryFragment) {
                ((GalleryFragment) fragment).refreshAdapter();
            } else if (fragment instanceof PhotoGridFragment) {
                ((PhotoGridFragment) fragment).refreshGrid();
            } else if (fragment instanceof DialogFragment && fragment.getView() != null) {
                // An open folder or album dialog
                View grid = fragment.getView().findViewById(R.id.gridView1);
                ListAdapter adapter = grid instanceof GridView ? ((GridView) grid).getAdapter() : null;
                if (adapter instanceof WrapperListAdapter) {
                    adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
                }
                if (adapter instanceof PhotoPickAdapter) {
                    ((PhotoPickAdapter) adapter).selectedPaths.remove(key);
                }
                if (adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
            if (fragment.isAdded()) {
                refreshGrids(fragment.getChildFragmentManager(), key);
            }
        }
    }
}
