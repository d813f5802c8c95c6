/*
 * Shows the signed-in user's Facebook albums in a grid and opens the photos of a tapped album.
 * onCreate sets up the SDK and a login callback. onCreateView either shows the sign-in button or
 * starts loadAlbums, which sends an async Graph request for /me/albums; the answer arrives in
 * onCompleted and fills the albums list behind the adapter. A sign-in started from the button
 * reports back through onActivityResult into the callback manager, whose success handler calls
 * loadAlbums. Each ItemInfo keeps the album id as its title and the name as its subtitle, and
 * onItemClick reads them back from there.
 */
package com.galnotra.mate.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galnotra.mate.ItemInfo;
import com.galnotra.mate.R;
import com.galnotra.mate.adapters.AlbumAdapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's Facebook albums. Without an access token only the sign-in button shows. A tap
 * on an album opens its photos as a dialog: the single picker's AlbumPhotosFragment when "single",
 * else the multi picker's.
 */
public class FacebookAlbumsFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, GraphRequest.Callback {

	GridViewWithHeaderAndFooter gridView;
	Button loginButton;
	RelativeLayout spinnerContainer;
	AlbumAdapter adapter;
	/**
	 * Shared with the AlbumAdapter, so new albums reach the grid by appending here and then
	 * calling notifyDataSetChanged.
	 */
	ArrayList<ItemInfo> albums = new ArrayList<ItemInfo>();
	CallbackManager callbackManager;
	/**
	 * Read from the "single" argument set by newInstance; it picks which AlbumPhotosFragment a tap
	 * opens.
	 */
	boolean single;

	public static FacebookAlbumsFragment newInstance(boolean single) {
		Bundle args = new Bundle();
		args.putBoolean("single", single);
		FacebookAlbumsFragment f = new FacebookAlbumsFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		single = getArguments().getBoolean("single");
		// The application id is set before sdkInitialize so the SDK starts with this app's id.
		FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						loadAlbums();
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException error) {
						error.printStackTrace();
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapter wraps the same albums list, so albums loaded before a view is recreated are
		// shown again.
		View rootView = inflater.inflate(R.layout.layout_gridview_flickr, container, false);
		spinnerContainer = (RelativeLayout) rootView.findViewById(R.id.spinnercontainer);
		gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridView1);
		loginButton = (Button) rootView.findViewById(R.id.loginButton);
		adapter = new AlbumAdapter(getActivity(), albums);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		loginButton.setOnClickListener(this);

		// Without a token, the grid is hidden and only the button shows. loadAlbums later hides
		// the button, and onCompleted shows the grid again.
		if (AccessToken.getCurrentAccessToken() == null) {
			gridView.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
		} else {
			loadAlbums();
		}
		return rootView;
	}

	public void loadAlbums() {
		loginButton.setVisibility(View.GONE);
		spinnerContainer.setVisibility(View.VISIBLE);
		Bundle parameters = new Bundle();
		// onCompleted reads each of these four fields and needs the nested picture.data.url.
		parameters.putString("fields", "id,name,count,picture");
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/albums", parameters,
				HttpMethod.GET, this).executeAsync();
	}

	/**
	 * An error response leaves the grid empty.
	 */
	@Override
	public void onCompleted(GraphResponse response) {
		spinnerContainer.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		if (response.getError() != null) {
			return;
		}
		try {
			JSONArray data = response.getJSONObject().getJSONArray("data");
			// A JSONException stops at the failing album; albums parsed before it stay in the list
			// and are still shown.
			for (int i = 0; i < data.length(); i++) {
				JSONObject album = data.getJSONObject(i);
				ItemInfo info = new ItemInfo();
				info.setTitle(album.getString("id"));
				info.setSubtitle(album.getString("name"));
				// getString turns the numeric count into text, for example 12 becomes "12".
				info.setLink(album.getString("count"));
				info.setNote(album.getJSONObject("picture").getJSONObject("data")
						.getString("url"));
				albums.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DialogFragment photosFragment;
		if (single) {
			photosFragment = com.galnotra.mate.selectsingle.fragment.AlbumPhotosFragment.newInstance();
		} else {
			photosFragment = AlbumPhotosFragment.newInstance();
		}
		// Relies on both newInstance methods returning a fragment that already has an arguments
		// Bundle.
		photosFragment.getArguments().putString("albumID", albums.get(position).getTitle());
		photosFragment.getArguments().putString("albumName", albums.get(position).getSubtitle());
		photosFragment.show(getFragmentManager(), "albumphotos");
	}

	@Override
	public void onClick(View v) {
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_photos"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding here is what lets the login callback registered in onCreate fire after
		// logInWithReadPermissions.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
