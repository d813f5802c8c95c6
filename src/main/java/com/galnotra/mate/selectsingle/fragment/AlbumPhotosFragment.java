/*
 * Shows one Facebook album's photos in a dialog grid, loading them from the Graph API 24 at a
 * time. onCreateView builds the grid with a footer that holds a button and a progress bar, reads
 * the album id from the arguments and calls loadAlbum. Each footer click then calls loadNextPage.
 * Both requests parse the same response shape into the shared photos list and store the paging
 * state in afterCursor and noMorePages. The click listener reads that state to decide whether
 * another page may be requested.
 */
package com.galnotra.mate.selectsingle.fragment;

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
import com.galnotra.mate.selectsingle.adapter.PhotoArrayAdapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPhotosFragment extends DialogFragment {

	GridViewWithHeaderAndFooter gridView;
	/**
	 * Grows across pages and is never cleared: loadAlbum builds the adapter on it, and
	 * loadNextPage appends to it before refreshing that adapter.
	 */
	ArrayList<TextValue> photos = new ArrayList<TextValue>();
	PhotoArrayAdapter adapter;
	String albumId;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	String albumName;
	View rootView;
	View footerView;
	public HashMap<Integer, String> urlsByIndex = new HashMap<Integer, String>();
	Button footerButton;
	ProgressBar progressBar;
	/**
	 * Graph API "after" cursor of the latest page that had a next link, sent by loadNextPage; it
	 * stays empty until such a response arrives.
	 */
	final String[] afterCursor = { "" };
	/**
	 * Set true once a response has no paging object or no next link; nothing sets it back to
	 * false.
	 */
	final Boolean[] noMorePages = { false };

	/**
	 * The arguments start empty, but onCreateView reads "albumID" and "albumName" from them, so
	 * the caller must add both before the view is created.
	 */
	public static AlbumPhotosFragment newInstance() {
		Bundle bundle = new Bundle();
		AlbumPhotosFragment f = new AlbumPhotosFragment();
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Requests the first page of /{id}/photos with only the images field. The request is
	 * asynchronous, so photos and the adapter are set only in the callback; until then the adapter
	 * stays null, which the footer click listener checks.
	 */
	public void loadAlbum(String id) {
		Bundle parameters = new Bundle();
		parameters.putString("fields", "images");
		parameters.putString("limit", "24");
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
				"/" + id + "/photos", parameters, HttpMethod.GET,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						try {
							if (response.getError() == null) {

								JSONObject jsonObject = response.getJSONObject();
								if (jsonObject.has("data")) {
									// A next link means more photos exist, so the after cursor is
									// kept. For example, an album of 30 photos returns 24 here
									// with a next link, then the remaining 6 without one, which
									// sets noMorePages.
									if (!jsonObject.isNull("paging")) {
										JSONObject paging = jsonObject
												.getJSONObject("paging");
										JSONObject cursors = paging
												.getJSONObject("cursors");
										if (!paging.isNull("next")) {
											afterCursor[0] = cursors
													.getString("after");
										} else {
											noMorePages[0] = true;
										}
									} else {
										noMorePages[0] = true;
									}
									JSONArray dataArray = jsonObject.optJSONArray("data");
									System.out.println(dataArray.length());
									for (int i = 0; i < dataArray.length(); i++) {
										TextValue textValue = new TextValue();
										// Only the first entry of each photo's images array is
										// used, through its source URL. A photo with an empty
										// images array still adds a TextValue with no value, so
										// the list keeps one entry per returned photo.
										JSONArray imagesArray = dataArray
												.getJSONObject(i).getJSONArray(
														"images");
										if (imagesArray.length() > 0) {
											textValue.setValue(imagesArray
													.getJSONObject(0).getString(
															"source"));
										}
										photos.add(textValue);
									}
								}
								// A new adapter is set on every first load; later pages reuse it
								// through setItems.
								adapter = new PhotoArrayAdapter(getActivity(),
										0, photos);

								gridView.setAdapter(adapter);
								if(noMorePages[0]){
									footerView.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		request.executeAsync();

	}
	/**
	 * Same request and parsing as loadAlbum, but for the albumId field and starting after
	 * afterCursor. It must run only after loadAlbum's callback has stored that cursor, which the
	 * click listener ensures by requiring a non-null adapter and more pages.
	 */
	public void loadNextPage() {
		Bundle parameters = new Bundle();
		parameters.putString("pretty", "0");
		parameters.putString("fields", "images");
		parameters.putString("limit", "24");
		parameters.putString("after", afterCursor[0]);
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
				"/" + albumId + "/photos", parameters, HttpMethod.GET,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						try {
							if (response.getError() == null) {

								JSONObject jsonObject = response.getJSONObject();
								if (jsonObject.has("data")) {
									if (!jsonObject.isNull("paging")) {
										JSONObject paging = jsonObject
												.getJSONObject("paging");
										JSONObject cursors = paging
												.getJSONObject("cursors");
										if (!paging.isNull("next")) {
											afterCursor[0] = cursors
													.getString("after");
										} else {
											noMorePages[0] = true;
										}
									} else {
										noMorePages[0] = true;
									}
									JSONArray dataArray = jsonObject.optJSONArray("data");
									System.out.println(dataArray.length());
									for (int i = 0; i < dataArray.length(); i++) {
										TextValue textValue = new TextValue();
										JSONArray imagesArray = dataArray
												.getJSONObject(i).getJSONArray(
														"images");
										if (imagesArray.length() > 0) {
											textValue.setValue(imagesArray
													.getJSONObject(0).getString(
															"source"));
										}
										photos.add(textValue);
									}
								}
								// The footer is removed entirely if this was the last page.
								adapter.setItems(photos);
								adapter.notifyDataSetChanged();
								if(noMorePages[0]){
									footerView.setVisibility(View.GONE);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Undoes what the footer click did, also when the page failed, so
							// it can be asked again: hides the progress bar and shows the button.
							progressBar.setVisibility(View.GONE);
							footerButton.setVisibility(View.VISIBLE);
						}
					}
				});

		request.executeAsync();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before the dialog's content is set, so it comes
		// before the view is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		rootView = inflater.inflate(R.layout.layout_gridview_footer, container,
				false);

		gridView = (GridViewWithHeaderAndFooter) rootView
				.findViewById(R.id.gridView1);
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.grid_view_footer, null);
		footerButton = (Button) footerView.findViewById(R.id.footerbutton);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		gridView.addFooterView(footerView);
		albumName = getArguments().getString("albumName");
		albumId = getArguments().getString("albumID");
		prefs = getActivity().getSharedPreferences("moobins5411", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		System.out.println("Album ID = " + albumId);
		System.out.println("Album name" + albumName);

		loadAlbum(albumId);

		footerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once the last page is known, or before the first page has come, clicks do
				// nothing. Otherwise the button stays hidden and the spinner shows until
				// loadNextPage's callback swaps them back.
				if(!noMorePages[0] && adapter != null){
					loadNextPage();
					footerButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		return rootView;

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}
}
