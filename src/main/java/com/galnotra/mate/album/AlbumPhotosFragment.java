/*
 * Shows the photos of one Facebook album in a title-less dialog grid, 24 at a time. onCreateView
 * reads the album id and name from the arguments, builds the grid with a footer that holds a
 * load-more button and a progress bar, and starts loadPhotos. That request's callback appends the
 * first page to photos, records the paging cursor and end flag, and attaches a new adapter. Each
 * footer click then runs loadMorePhotos, which sends the stored cursor, appends the next page to
 * the same list and refreshes the adapter, until no next page is reported and the footer is
 * hidden.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.galnotra.mate.R;
import com.galnotra.mate.TextValue;
import com.galnotra.mate.adapters.PhotoPickAdapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPhotosFragment extends DialogFragment {


    // Store instance variables
    GridViewWithHeaderAndFooter photoGrid;
    View footerView, contentView;
    PhotoPickAdapter photoAdapter;
    Button loadMoreButton;
    ProgressBar loadingBar;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String albumId, albumName;




    /**
     * Every loaded page is appended here and the adapter is handed this same list, so photos from
     * earlier pages keep their places in the grid.
     */
    ArrayList<TextValue> photos = new ArrayList<TextValue>();
    public HashMap<Integer,String> photoIdsByPosition=new HashMap<Integer,String>();

    // Paging state shared with the request callbacks
    final String[] nextCursor = {""};
    /**
     * reachedEnd starts false and only ever becomes true; once it is set, the footer is hidden and
     * clicks stop asking for pages. nextCursor starts empty and holds the last after cursor
     * received.
     */
    final Boolean[] reachedEnd={false};

    public AlbumPhotosFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }






    /**
     * The Bundle set here is empty, but onCreateView reads "albumID" and "albumName" from the
     * arguments, so a caller has to supply a Bundle with those keys through setArguments before
     * the dialog is shown.
     */
    public static AlbumPhotosFragment newInstance() {
        Bundle args=new Bundle();

        AlbumPhotosFragment fragment = new AlbumPhotosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requests up to 24 photos of the given album with only their images field; later pages use
     * the albumId field instead, which onCreateView sets from the same argument just before
     * calling this.
     */
    public void loadPhotos (String albumId) {

        Bundle params = new Bundle();
        params.putString("fields", "images");
        params.putString("limit","24");





        // The request runs asynchronously and nothing in the fragment changes until onCompleted
        // runs; a response with an error leaves photoAdapter null, so the load-more button stays
        // inert.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/"+albumId+"/photos",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {


                        try {
                            if (response.getError() == null) {
                                JSONObject jsonObject = response.getJSONObject();
                                if (jsonObject.has("data")) {
                                    JSONObject paging;
                                    JSONObject cursors;

                                    // A next link means more pages exist, so the after cursor is
                                    // kept for loadMorePhotos; a missing paging object or a
                                    // missing next link both mark the album as fully loaded. For
                                    // example, if a 30-photo album arrives as 24 and then 6, the
                                    // first response stores a cursor and the second sets
                                    // reachedEnd.
                                    if (!jsonObject.isNull("paging")) {
                                        paging = jsonObject.getJSONObject("paging");
                                        cursors = paging.getJSONObject("cursors");
                                        if (!paging.isNull("next")) {
                                            nextCursor[0] = cursors.getString("after");

                                        } else {
                                            reachedEnd[0] = true;


                                        }
                                    } else {
                                        reachedEnd[0] = true;
                                    }

                                    JSONArray data = jsonObject.optJSONArray("data");
                                    System.out.println(data.length());
                                    for (int i = 0; i < data.length(); i++) {
                                        TextValue photo=new TextValue();

                                        // Only the first entry of each photo's images array
                                        // supplies the source URL, and a photo with an empty array
                                        // is still added with no value set. A photo without an
                                        // images key throws, which skips the rest of the page and
                                        // the adapter step.
                                        JSONArray images =data.getJSONObject(i).getJSONArray("images");
                                        if (images.length()>0) {

                                            photo.setValue(images.getJSONObject(0).getString("source"));
                                        }
                                        photos.add(photo);
                                    }


                                }

                                // Creating the adapter here makes photoAdapter non-null, which is
                                // the condition the click handler needs before it asks for more
                                // pages.
                                photoAdapter = new PhotoPickAdapter(getActivity(), 0, photos);


                                photoGrid.setAdapter(photoAdapter);



                                if (reachedEnd[0]) {
                                    footerView.setVisibility(View.GONE);
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                }
        ).executeAsync();

    }


    /**
     * Fetches the page after nextCursor for the album in albumId. Only the footer click calls it,
     * and only once the first page has produced an adapter and reachedEnd is still false.
     */
    public void loadMorePhotos () {

        Bundle params = new Bundle();
        params.putString("pretty", "0");
        params.putString("fields", "images");
        params.putString("limit","24");
        // Each response with a next link overwrites this cursor, so the following click asks for
        // the page after the one just received.
        params.putString("after",nextCursor[0]);



        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/"+albumId+"/photos",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {


                        try {
                            if (response.getError() == null) {
                                JSONObject jsonObject = response.getJSONObject();
                                if (jsonObject.has("data")) {

                                    JSONObject paging;
                                    JSONObject cursors;


                                    if (!jsonObject.isNull("paging")) {
                                        paging = jsonObject.getJSONObject("paging");
                                        cursors = paging.getJSONObject("cursors");
                                        if (!paging.isNull("next")) {
                                            nextCursor[0] = cursors.getString("after");

                                        } else {
                                            reachedEnd[0] = true;


                                        }
                                    } else {
                                        reachedEnd[0] = true;
                                    }

                                    JSONArray data = jsonObject.optJSONArray("data");
                                    System.out.println(data.length());
                                    for (int i = 0; i < data.length(); i++) {
                                        TextValue photo=new TextValue();

                                        JSONArray images =data.getJSONObject(i).getJSONArray("images");
                                        if (images.length()>0) {

                                            photo.setValue(images.getJSONObject(0).getString("source"));
                                        }
                                        photos.add(photo);
                                    }


                                }

                                // Keeps the adapter built by loadPhotos and refreshes it with the
                                // grown list, rather than replacing it as the first page does.
                                photoAdapter.setPhotos(photos);
                                photoAdapter.notifyDataSetChanged();



                                if (reachedEnd[0]) {
                                    footerView.setVisibility(View.GONE);
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {
                            // Restores the button that the click handler swapped for the
                            // progress bar, also when the page failed, so it can be asked again.
                            loadingBar.setVisibility(View.GONE);
                            loadMoreButton.setVisibility(View.VISIBLE);
                        }

                    }
                }
        ).executeAsync();

    }



    /**
     * Builds the views, reads the album arguments, starts the first request and installs the
     * footer click handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // The window feature has to be requested before the dialog's content is set, which
        // DialogFragment does with the view returned here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        // Inflate the fragment layout
        contentView = inflater.inflate(R.layout.layout_gridview_footer, container, false);




        photoGrid = (GridViewWithHeaderAndFooter) contentView.findViewById(R.id.gridView1);
        LayoutInflater li = LayoutInflater.from(getActivity());
        // The footer is inflated without a parent and given to the grid as its footer view, so it
        // sits after the last photo and its button and progress bar can be toggled apart from the
        // cells.
        footerView = li.inflate(R.layout.grid_view_footer, null);
        loadMoreButton =(Button)footerView.findViewById(R.id.footerbutton);
        loadingBar=(ProgressBar)footerView.findViewById(R.id.progressBar);
        photoGrid.addFooterView(footerView);

        albumName=this.getArguments().getString("albumName");
        albumId=this.getArguments().getString("albumID");


        prefs = getActivity().getSharedPreferences(
                "moobins5411", Context.MODE_PRIVATE);

        prefsEditor= prefs.edit();

        System.out.println("Album ID = "+albumId);
        System.out.println("Album name"+albumName);
        // The first page is requested before the click listener below exists; until its response
        // creates the adapter, clicks are ignored anyway.
        loadPhotos(albumId);



        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the last page, or before the first page has come, clicks do nothing.
                // Otherwise the button gives way to the progress bar until the response arrives.
                if (!reachedEnd[0] && photoAdapter != null) {
                    loadMorePhotos();

                    loadMoreButton.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);

                }
            }
        });

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


            }
        });
        return contentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



}
