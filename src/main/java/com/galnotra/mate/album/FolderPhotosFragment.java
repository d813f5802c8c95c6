/*
 * Shows the photos of one device folder in a title-less dialog grid, taking them from the lists
 * kept in GalleryLoader. The folder is chosen by the "index" argument, which GalleryFragment sets
 * to the position of the clicked folder.
 */
package com.galnotra.mate.album;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;

import com.galnotra.mate.GalleryLoader;
import com.galnotra.mate.R;
import com.galnotra.mate.adapters.PhotoGridAdapter;

import java.util.HashMap;

public class FolderPhotosFragment extends DialogFragment {


    // Store instance variables
    GridView photoGrid;
    PhotoGridAdapter imageAdapter;
    View rootView;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;




    public HashMap<Integer,String> photoIdsByPosition=new HashMap<Integer,String>();


    public FolderPhotosFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }






    /**
     * Sets an empty argument Bundle, and onCreateView's getInt("index") would then return 0, so a
     * caller supplies its own Bundle, as GalleryFragment does.
     */
    public static FolderPhotosFragment newInstance() {
        Bundle args=new Bundle();

        FolderPhotosFragment fragment = new FolderPhotosFragment();
        fragment.setArguments(args);
        return fragment;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        // Inflate the fragment layout
        rootView = inflater.inflate(R.layout.layout_gridview, container, false);

        photoGrid = (GridView) rootView.findViewById(R.id.gridView1);
        prefs = getActivity().getSharedPreferences(
                "moobins5411", Context.MODE_PRIVATE);

        prefsEditor= prefs.edit();

        int index=getArguments().getInt("index");

        // The index selects a name from GalleryLoader.folderNames, and that name is the key into
        // GalleryLoader.folders, so both must already be filled, for example by GalleryFragment's
        // FolderLoadTask.
        imageAdapter=new PhotoGridAdapter(getActivity(), GalleryLoader.folders.get(GalleryLoader.folderNames.get(index)));

        photoGrid.setAdapter(imageAdapter);


        return rootView;
    }



}
