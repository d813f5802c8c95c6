/*
 * Shows the device's pictures in one grid, either as folders or as a flat list of every image, and
 * lets the user switch between the two. The choice is kept under "what" in the "cps" preferences:
 * at creation 0 means folders and any other value means images. Each view is filled by an
 * AsyncTask that shows the spinner and sets the column count, loads off the main thread, then
 * hides the spinner and attaches its adapter. Clicking a folder opens a FolderPhotosFragment
 * dialog for it.
 */
package com.galnotra.mate.collage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.galnotra.mate.GalleryLoader;
import com.galnotra.mate.R;
import com.galnotra.mate.adapters.FolderAdapter;
import com.galnotra.mate.adapters.PhotoSelectAdapter;
import com.galnotra.mate.album.FolderPhotosFragment;

import java.util.ArrayList;

public class GalleryFragment extends Fragment implements FolderAdapter.OnItemClickListener{
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Button loginButton;
    GridView gridView;
    FolderAdapter folderAdapter;
    View rootView;
    PhotoSelectAdapter imageAdapter;
    RelativeLayout spinnerContainer;
    ArrayList<String> imagePaths;
    int viewType;


    /**
     * Does nothing until an ImageLoadTask has finished at least once and created imageAdapter.
     */
    public void refreshAdapter () {
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Always offers the same two items, folders and images, with the item at checked pre-selected;
     * tapping an item only moves the check, and the button listener reads the choice. buttons[0]
     * becomes the positive button and buttons[1], if present, the negative one, both sharing the
     * listener, so buttons needs at least one entry. A null listener is replaced by one that only
     * dismisses.
     */
    public void showChoiceDialog(Context context, String title , String [] buttons, DialogInterface.OnClickListener listener, int checked)
    {
        final CharSequence[] items= {getResources().getString(R.string.folders), getResources().getString(R.string.images)};
        if (listener==null){

            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        builder.setSingleChoiceItems(items,checked, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

            }
        });

        builder.setPositiveButton(buttons[0],listener);
        if (buttons.length!=1){
            builder.setNegativeButton(buttons[1],listener);
        }
        builder.show();
    }
    @Override
    public void onItemClick(View view, int position) {
        // Replaces the empty arguments from newInstance with a Bundle holding the clicked
        // position, which FolderPhotosFragment uses as its index into GalleryLoader.folderNames.
        Bundle bundle=new Bundle();
        FolderPhotosFragment newFragment=FolderPhotosFragment.newInstance();
        bundle.putInt("index",position);
        newFragment.setArguments(bundle);
        newFragment.show(this.getFragmentManager(),"");

    }
    public void chooseViewType () {
        // The saved choice pre-selects its item, and with nothing saved folders is checked.
        int selectedViewType = prefs.getInt("what", 0);
        showChoiceDialog(getActivity(), "View type", new String[]{getResources().getString(R.string.ok)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Reads the checked row straight from the dialog's list; the value is saved even
                // when it matches the current view, and both 0 and 1 reload the grid from scratch.
                int value = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();

                prefsEditor.putInt("what", value);
                prefsEditor.apply();

                // 0 shows folders, 1 shows all images
                if (value == 0) {
                    new FolderLoadTask().execute();
                }
                if (value == 1) {
                    new ImageLoadTask().execute();
                }
            }
        }, selectedViewType);


    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView =  inflater.inflate(
                R.layout.layout_gridview_folders, container, false);

        loginButton=(Button) rootView.findViewById(R.id.loginButton);
        spinnerContainer=(RelativeLayout)rootView.findViewById(R.id.spinnercontainer);
        gridView= (GridView) rootView.findViewById(R.id.gridView1);


        folderAdapter=new FolderAdapter(getActivity());
        folderAdapter.setOnItemClickListener(this);


        loginButton.setVisibility(View.GONE);
        spinnerContainer.setVisibility(View.VISIBLE);

        prefs = getActivity().getSharedPreferences("cps", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The same key that chooseViewType writes; with nothing saved it defaults to 0, the folder
        // view.
        viewType=prefs.getInt("what",0);


        if (viewType==0) {
            new FolderLoadTask().execute();
        } else {
            new ImageLoadTask().execute();
        }


        return rootView;
    }




    /**
     * Loads the file path of every image in the external MediaStore images collection and shows
     * them in a three-column grid.
     */
    public class ImageLoadTask extends AsyncTask<String, String, String> {

        protected String loadImagePaths(String... args) {
            ArrayList<String> absolutePaths = new ArrayList<String>();
            Uri uri;
            Cursor cursor;
            int dataColumn, bucketColumn;

            String absolutePath = null;

            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.MediaColumns.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME


            };

            // When the fragment is detached there is no resolver to query, so imagePaths keeps its
            // previous value, which is null on a first run.
            if (getActivity()!=null){
                cursor=getActivity().getContentResolver().query(uri,projection,null,null,null);


                dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                bucketColumn = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {

                    absolutePath = cursor.getString(dataColumn);
                    absolutePaths.add(absolutePath);

                }
                cursor.close();


                // The list is published only after the cursor is fully read, and only the
                // main-thread onPostExecute reads it.
                imagePaths=absolutePaths;
            }



            return null;
        }


        protected void showImages(String result) {
            super.onPostExecute(result);
            spinnerContainer.setVisibility(View.GONE);
            // Each load creates a new adapter, so switching back to images shows the result of a
            // fresh query.
            imageAdapter=new PhotoSelectAdapter(getActivity());
            imageAdapter.setPaths(imagePaths);
            if (imagePaths != null && !imagePaths.isEmpty()) {
                System.out.println(imagePaths.get(0));
            }
            imageAdapter.notifyDataSetChanged();

            gridView.setAdapter(imageAdapter);

        }

        @Override
        protected String doInBackground(String... args) {
            return loadImagePaths(args);
        }

        @Override
        protected void onPostExecute(String result) {
            showImages(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gridView.setNumColumns(3);

            spinnerContainer.setVisibility(View.VISIBLE);

        }

    }





    /**
     * Runs GalleryLoader.loadFolders off the main thread and attaches folderAdapter in a
     * two-column grid only after it returns; folder clicks open FolderPhotosFragment, which reads
     * GalleryLoader's folder lists.
     */
    public class FolderLoadTask extends AsyncTask<String, String, String> {

        protected String loadFolders(String... args) {

            GalleryLoader.loadFolders(getActivity());

            return null;
        }

        protected void showFolders(String result) {


            super.onPostExecute(result);
            spinnerContainer.setVisibility(View.GONE);


            gridView.setAdapter(folderAdapter);

        }

        @Override
        protected String doInBackground(String... args) {
            return loadFolders(args);
        }

        @Override
        protected void onPostExecute(String result) {
            showFolders(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinnerContainer.setVisibility(View.VISIBLE);
            gridView.setNumColumns(2);
        }


    }






}
