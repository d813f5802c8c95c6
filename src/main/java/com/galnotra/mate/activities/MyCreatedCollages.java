/*
 * Reads the saved collage names and thumbnails from the "prntmte" preferences each time the screen
 * resumes, so collages saved in the meantime appear. A tap opens the preferences file named after
 * that collage, turns its stored lists into intent extras and starts MainCollageActivity with
 * fromSaves set. Every stored list is a JSON string decoded with Gson.
 */
package com.galnotra.mate.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnotra.mate.R;
import com.galnotra.mate.adapters.CollageListAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Lists the collages MainCollageActivity saved and reopens a tapped one in it.
 */
public class MyCreatedCollages extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView collageList;
    ArrayList<String> collageNames;
    Gson gson = new Gson();
    /**
     * Built once and reused for every list-of-strings read.
     */
    Type listType = new TypeToken<ArrayList<String>>(){}.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_created_collages);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collageList = (ListView) findViewById(R.id.collageslist);
        collageList.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The editor's save writes both lists, entry i of each belonging to the same collage.
        SharedPreferences prefs = getSharedPreferences("prntmte", MODE_PRIVATE);
        // A missing key gives a null string, which Gson turns into null; both lists then start
        // empty.
        collageNames = gson.fromJson(prefs.getString("collageNames", null), listType);
        ArrayList<String> collageThumbs = gson.fromJson(prefs.getString("collageThumbs", null), listType);
        if (collageNames == null) {
            collageNames = new ArrayList<>();
            collageThumbs = new ArrayList<>();
        }

        // A new adapter on each resume, built from the lists just read.
        collageList.setAdapter(new CollageListAdapter(this, collageNames, collageThumbs));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The collage name is also the name of its own preferences file.
        String name = collageNames.get(position);
        SharedPreferences collagePrefs = getSharedPreferences(name, MODE_PRIVATE);

        // The part layout ids are saved as numbers; the editor reads them as strings.
        ArrayList<Integer> layoutIds = gson.fromJson(collagePrefs.getString("collagePartIDS", null),
                new TypeToken<ArrayList<Integer>>(){}.getType());
        ArrayList<String> partIds = new ArrayList<>();
        // Stored [12, 7] becomes ["12", "7"].
        for (Integer layoutId : layoutIds) {
            partIds.add(String.valueOf(layoutId));
        }

        Intent intent = new Intent(this, MainCollageActivity.class);
        intent.putExtra("fromSaves", true);
        intent.putExtra("collageName", name);
        // A collage saved without a size opens as "large".
        intent.putExtra("whatIsSelected", collagePrefs.getString("collageSize", "large"));
        intent.putStringArrayListExtra("collagePartIDS", partIds);
        intent.putStringArrayListExtra("partLocations", readList(collagePrefs, "partLocations"));
        intent.putStringArrayListExtra("partURLS1", readList(collagePrefs, "partURLS1"));
        intent.putStringArrayListExtra("partURLS2", readList(collagePrefs, "partURLS2"));
        intent.putStringArrayListExtra("partURLS3", readList(collagePrefs, "partURLS3"));
        intent.putStringArrayListExtra("partURLS4", readList(collagePrefs, "partURLS4"));
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Gives null when the key was never written, and the extra is then null too.
     */
    ArrayList<String> readList(SharedPreferences collagePrefs, String key) {
        return gson.fromJson(collagePrefs.getString(key, null), listType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen with the same fade used when opening a
        // collage.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
