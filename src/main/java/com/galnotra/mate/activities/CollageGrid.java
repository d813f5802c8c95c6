/*
 * Edits one collage part. It takes the photo urls passed in, picks the template row for that many
 * photos and shows a CollageFragment built for the chosen template. Tapping a thumbnail in the
 * grid marks it, hides the options panel and replaces the fragment with a new one for that
 * template. The border and background buttons act on whichever fragment showCollage made last.
 * Cropped bitmaps are cached here by url, outside any fragment.
 */
package com.galnotra.mate.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galnotra.mate.R;
import com.galnotra.mate.adapters.ImageResourceAdapter;
import com.galnotra.mate.collage.CollageFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class CollageGrid extends AppCompatActivity {

    // Templates and their thumbnails for one to eight photos, the first of each being the default.
    private static final int[][] TEMPLATES = {
            {R.layout.template_1},
            {R.layout.template_2a, R.layout.template_2b},
            {R.layout.template_3a, R.layout.template_3b},
            {R.layout.template_4a, R.layout.template_4b},
            {R.layout.template_5},
            {R.layout.template_6},
            {R.layout.template_7},
            {R.layout.template_8}};
    /**
     * Row for row and position for position these match TEMPLATES, so a grid position indexes
     * both.
     */
    private static final int[][] THUMBNAILS = {
            {R.drawable.thumb_template_1},
            {R.drawable.thumb_template_2a, R.drawable.thumb_template_2b},
            {R.drawable.thumb_template_3a, R.drawable.thumb_template_3b},
            {R.drawable.thumb_template_4a, R.drawable.thumb_template_4b},
            {R.drawable.thumb_template_5},
            {R.drawable.thumb_template_6},
            {R.drawable.thumb_template_7},
            {R.drawable.thumb_template_8}};

    ArrayList<String> imageUrls;
    int[] layouts;
    View optionsPanel;
    ImageResourceAdapter templateAdapter;
    CollageFragment collageFragment;
    /**
     * Belongs to the activity, so crops survive template switches that replace the fragment.
     */
    HashMap<String, Bitmap> croppedBitmaps = new HashMap<String, Bitmap>();

    /**
     * Returns row photoCount - 1: three photos give {template_3a, template_3b}. A count outside
     * one to eight throws ArrayIndexOutOfBoundsException.
     */
    public static int[] templateLayouts(int photoCount) {
        return TEMPLATES[photoCount - 1];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_grid);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        imageUrls = getIntent().getStringArrayListExtra("imageurls");
        layouts = templateLayouts(imageUrls.size());
        // Without a layoutID extra, the first template for that photo count is used.
        int layoutID = getIntent().getIntExtra("layoutID", layouts[0]);

        optionsPanel = findViewById(R.id.optionsPanel);
        templateAdapter = new ImageResourceAdapter(this, THUMBNAILS[imageUrls.size() - 1]);
        // Marks the thumbnail whose layout matches the starting one; if the id is in no entry of
        // the row, nothing is marked.
        for (int i = 0; i < layouts.length; i++) {
            if (layouts[i] == layoutID) {
                templateAdapter.setSelected(i);
            }
        }
        GridView templates = (GridView) findViewById(R.id.templateGrid);
        templates.setAdapter(templateAdapter);
        templates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                templateAdapter.setSelected(position);
                templateAdapter.notifyDataSetChanged();
                hideOptions();
                // Position i maps to layouts[i], since the thumbnails and layouts come from the
                // same row.
                showCollage(layouts[position]);
            }
        });
        findViewById(R.id.bordersButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the fragment from the latest showCollage, which onCreate has already made
                // before any click.
                collageFragment.showBorderDialog();
            }
        });
        findViewById(R.id.backgroundButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collageFragment.showColorPicker();
            }
        });

        showCollage(layoutID);
    }

    /**
     * Each call builds a new fragment and replaces the old one in the container; the arguments
     * carry the photo count, the urls and the template id.
     */
    void showCollage(int layoutID) {
        Bundle args = new Bundle();
        args.putInt("layoutType", imageUrls.size());
        args.putStringArrayList("imageurls", imageUrls);
        args.putInt("layoutID", layoutID);
        collageFragment = new CollageFragment();
        collageFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.collageContainer, collageFragment).commit();
    }

    public void showOptions() {
        optionsPanel.setVisibility(View.VISIBLE);
    }

    public void hideOptions() {
        optionsPanel.setVisibility(View.GONE);
    }

    public void cacheBitmap(String url, Bitmap bitmap) {
        // A second crop of the same url replaces the first.
        croppedBitmaps.put(url, bitmap);
    }

    public Bitmap getCachedBitmap(String url) {
        return croppedBitmaps.get(url);
    }
}
