/*
 * Shows the signed-in Flickr user's photos in a grid, 31 per page, after an OAuth sign-in done in
 * the browser. The login button runs AuthUrlTask, which gets a request token, saves its secret and
 * opens the authorization page. The browser returns to the activity through the
 * collage-print-studio-oauth scheme, and onResume passes the token and verifier to
 * AccessTokenTask. handleAuthResult saves the access credentials and starts InitialLoadTask, and
 * each footer click runs LoadMoreTask to append the next page. The credentials in the
 * collage-print-studio-pref preferences and the page field are shared by all these steps.
 */
package com.galnotra.mate.selectsingle.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galnotra.mate.R;
import com.galnotra.mate.auth.OAuthManager;
import com.galnotra.mate.selectsingle.adapter.PhotoDataAdapter;
import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthInterface;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;
import com.googlecode.flickrjandroid.photos.PhotoList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.HashSet;
import java.util.Set;

public class FlickrPhotosFragment extends Fragment implements View.OnClickListener {
	GridViewWithHeaderAndFooter gridView;
	PhotoDataAdapter adapter;
	/**
	 * Holds every photo shown so far: InitialLoadTask replaces it and LoadMoreTask extends it.
	 */
	PhotoList photoList;
	View rootView;
	Button loginButton;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	RelativeLayout noConnectionView;
	Button footerButton;
	ProgressBar progressBar;
	RelativeLayout spinnerContainer;
	/**
	 * 1-based page number sent with every photo request. It is reset in onCreateView, raised by
	 * one before each load-more and lowered again when that load fails.
	 */
	int page = 1;

	/**
	 * Does nothing for a null session. For load-more, page is raised before the task starts, and
	 * the task reads the field on its background thread, so it requests the new page. An initial
	 * load asks for the current page, which onCreateView sets to 1.
	 */
	private void fetchPhotos(OAuth session, boolean isLoadMore) {
		if (session == null) {
			return;
		}
		if (isLoadMore) {
			page++;
			LoadMoreTask loadMoreTask = new LoadMoreTask();
			loadMoreTask.execute(session);
		} else {
			InitialLoadTask task = new InitialLoadTask();
			task.execute(session);
		}
	}

	/**
	 * Counts the device as online whenever an active network exists, without checking whether it
	 * is connected.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginButton: {
			new AuthUrlTask(getActivity()).execute();
			break;
		}
		// Swaps the footer button for the progress bar; LoadMoreTask's onPostExecute swaps them
		// back.
		case R.id.footerbutton: {
			footerButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			fetchPhotos(loadSavedCredentials(), true);
			break;
		}
		case R.id.noconnectionAvailable: {
			retryConnection();
			break;
		}

		}

	}

	/**
	 * Offline with a saved user, the spinner shows for 1000 ms and then the no-connection view
	 * returns without any load; offline without a user, nothing changes. Online, a saved user
	 * starts an initial load, and otherwise the login button is shown.
	 */
	public void retryConnection() {
		if (!isOnline()) {
			OAuth session = loadSavedCredentials();
			if (session == null || session.getUser() == null) {
				return;
			}
			noConnectionView.setVisibility(View.GONE);
			spinnerContainer.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					spinnerContainer.setVisibility(View.GONE);
					noConnectionView.setVisibility(View.VISIBLE);
				}
			}, 1000);
		} else {
			spinnerContainer.setVisibility(View.VISIBLE);
			noConnectionView.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			OAuth session = loadSavedCredentials();
			if (session == null || session.getUser() == null) {
				loginButton.setVisibility(View.VISIBLE);
				return;
			}
			spinnerContainer.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
			fetchPhotos(session, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs again whenever the view is recreated, so the photo list and page start over each
		// time.
		rootView = inflater.inflate(R.layout.layout_gridview_flickr, container,
				false);
		spinnerContainer = (RelativeLayout) rootView
				.findViewById(R.id.spinnercontainer);
		prefsEditor = getActivity().getPreferences(Context.MODE_PRIVATE)
				.edit();
		noConnectionView = (RelativeLayout) rootView
				.findViewById(R.id.noconnectionAvailable);
		prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		gridView = (GridViewWithHeaderAndFooter) rootView
				.findViewById(R.id.gridView1);
		// The grid stays hidden until InitialLoadTask returns photos.
		gridView.setVisibility(View.GONE);

		loginButton = (Button) rootView.findViewById(R.id.loginButton);
		View footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.grid_view_footer, null);
		gridView.addFooterView(footerView);
		footerButton = (Button) footerView.findViewById(R.id.footerbutton);
		footerView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		noConnectionView.setOnClickListener(this);
		footerButton.setOnClickListener(this);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		loginButton.setVisibility(View.VISIBLE);
		photoList = new PhotoList();
		photoList.clear();
		page = 1;

		if (isOnline()) {
			OAuth session = loadSavedCredentials();
			// Without a saved user, as before sign-in or right after AuthUrlTask has stored only
			// the request secret, the login button is the only choice left.
			if (session == null || session.getUser() == null) {
				return rootView;
			}
			spinnerContainer.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
			fetchPhotos(session, false);
		} else {
			retryConnection();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity's intent still carries the callback URI on later resumes. Requiring that no
		// user is saved yet keeps the exchange from running again after handleAuthResult has
		// stored one.
		Intent intent = getActivity().getIntent();
		String scheme = intent.getScheme();
		OAuth session = loadSavedCredentials();
		// Returning from the browser: the callback query carries the token and the verifier
		if ("collage-print-studio-oauth".equals(scheme)
				&& (session == null || session.getUser() == null)) {
			Uri uri = intent.getData();
			String query = uri.getQuery();
			// Expects exactly two query parameters in order, token first and verifier second. Each
			// value is whatever follows the first "=". For example,
			// "oauth_token=abc&oauth_verifier=xyz" gives "abc" and "xyz". Any other count, or no
			// query at all, is ignored.
			String[] data = query == null ? null : query.split("&");
			if (data != null && data.length == 2) {
				String oauthToken = data[0].substring(data[0].indexOf("=") + 1);
				String oauthVerifier = data[1].substring(data[1].indexOf("=") + 1);
				// These credentials hold only the request-token secret saved by AuthUrlTask.
				// Without it the method returns and the views stay as they were.
				OAuth credentials = loadSavedCredentials();
				if (credentials == null || credentials.getToken() == null 
						|| credentials.getToken().getOauthTokenSecret() == null) {
					return;
				}
				spinnerContainer.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.GONE);
				AccessTokenTask task = new AccessTokenTask();
				task.execute(oauthToken,
						credentials.getToken().getOauthTokenSecret(), oauthVerifier);
			}
		}
	}

	/**
	 * Rejects a null session, or one missing the user id, token or secret, with a toast and the
	 * login button. Otherwise the access token and secret replace the stored request secret, and
	 * the first page is loaded with the new session while the spinner shown by onResume stays up.
	 */
	public void handleAuthResult(OAuth session) {
		if (session == null) {
			Toast.makeText(getActivity(), "Authorization failed",
					Toast.LENGTH_LONG).show();
			spinnerContainer.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
			return;
		}
		User user = session.getUser();
		OAuthToken token = session.getToken();
		if (user == null || user.getId() == null || token == null
				|| token.getOauthToken() == null || token.getOauthTokenSecret() == null) {
			Toast.makeText(getActivity(), "Authorization failed",
					Toast.LENGTH_LONG).show();
			spinnerContainer.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
			return;
		}
		saveCredentials(user.getUsername(), user.getId(), token.getOauthToken(),
				token.getOauthTokenSecret());
		fetchPhotos(session, false);
	}

	/**
	 * Each key is overwritten, and a null value clears its key, because SharedPreferences.Editor
	 * treats putString with null like remove. commit writes synchronously on the calling thread,
	 * which for AuthUrlTask is its background thread.
	 */
	public void saveCredentials(String username, String userId,
			String oauthToken, String oauthTokenSecret) {
		Context context = getActivity();
		SharedPreferences pref = context.getSharedPreferences(
				"collage-print-studio-pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("collage-print-studio-oauthToken", oauthToken);
		editor.putString("collage-print-studio-tokenSecret", oauthTokenSecret);
		editor.putString("collage-print-studio-userName", username);
		editor.putString("collage-print-studio-userId", userId);
		editor.commit();
	}

	/**
	 * Returns a session if either a token or a secret is stored, and attaches a user only when a
	 * user id is stored. After AuthUrlTask this gives a session with a secret but no user, which
	 * onCreateView, retryConnection and onResume treat as not signed in.
	 */
	public OAuth loadSavedCredentials() {
		Context context = getActivity();
		SharedPreferences pref = context.getSharedPreferences(
				"collage-print-studio-pref", Context.MODE_PRIVATE);
		String oauthToken = pref.getString("collage-print-studio-oauthToken",
				null);
		String tokenSecret = pref.getString("collage-print-studio-tokenSecret",
				null);
		if (oauthToken != null || tokenSecret != null) {
			OAuth session = new OAuth();
			String userName = pref.getString("collage-print-studio-userName",
					null);
			String userId = pref
					.getString("collage-print-studio-userId", null);
			if (userId != null) {
				User user = new User();
				user.setUsername(userName);
				user.setId(userId);
				session.setUser(user);
			}
			OAuthToken token = new OAuthToken();
			session.setToken(token);
			token.setOauthToken(oauthToken);
			token.setOauthTokenSecret(tokenSecret);
			return session;
		} else {
			return null;
		}
	}

	public class AuthUrlTask extends AsyncTask<Void, Void, String> {
		/**
		 * Its scheme is the one onResume looks for when the browser returns.
		 */
		private final Uri callbackUri = Uri
				.parse("collage-print-studio-oauth://oauth");
		private Context context;
		private ProgressDialog progressDialog;

		public AuthUrlTask(Context context) {
			this.context = context;
		}

		// Keeps the request token secret for the later access token exchange
		private void storeTokenSecret(String secret) {
			// Passing null for the other three values clears any earlier token, user name and user
			// id.
			saveCredentials(null, null, null, secret);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Any failure, including in the request token call, becomes a string starting with
				// "error:" so that onPostExecute can tell it apart from a URL.
				Flickr api = OAuthManager.getInstance().createClient();
				OAuthToken completeToken = api.getOAuthInterface().getRequestToken(
						callbackUri.toString());
				storeTokenSecret(completeToken.getOauthTokenSecret());
				return api.getOAuthInterface().buildAuthenticationUrl(Permission.READ,
						completeToken).toString();
			} catch (Exception e) {
				return "error:" + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String url) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (url == null || url.startsWith("error")) {
				spinnerContainer.setVisibility(View.GONE);
				loginButton.setVisibility(View.VISIBLE);
			} else {
				// Opens the authorization page in a browser; the result arrives later through
				// onResume, not here.
				context.startActivity(new Intent("android.intent.action.VIEW",
						Uri.parse(url)));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling the dialog cancels the task, and a cancelled AsyncTask does not run
			// onPostExecute, so the browser is not opened.
			progressDialog = ProgressDialog.show(context, "",
					"Generating the authorization request...");
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.setCancelable(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							AuthUrlTask.this.cancel(true);
						}
					});
		}
	}

	public class AccessTokenTask extends
			AsyncTask<String, Integer, OAuth> {

		private final Logger logger = LoggerFactory
				.getLogger(AccessTokenTask.class);

		@Override
		protected OAuth doInBackground(String... params) {
			// Expects the request token, the request-token secret and the verifier, in the order
			// onResume passes them. A failed exchange gives null, which handleAuthResult reports.
			String oauthToken = params[0];
			String tokenSecret = params[1];
			String oauthVerifier = params[2];
			OAuthInterface authApi = OAuthManager.getInstance().createClient()
					.getOAuthInterface();
			try {
				return authApi.getAccessToken(oauthToken, tokenSecret,
						oauthVerifier);
			} catch (Exception x) {
				logger.error(x.getLocalizedMessage(), x);
				return null;
			}
		}

		@Override
		protected void onPostExecute(OAuth authSession) {
			// Skipped once the fragment is detached, because handleAuthResult needs the activity
			// for toasts and preferences.
			if (getActivity() != null) {
				FlickrPhotosFragment.this.handleAuthResult(authSession);
			}
		}
	}

	public class InitialLoadTask extends AsyncTask<OAuth, Void, PhotoList> {
		protected PhotoList doInBackground(OAuth... params) {
			PhotoList result;
			// Requests up to 31 photos of the current page for the session's user, with square and
			// large URLs and view counts as extras. Any exception from the call, including one
			// caused by a missing user, gives null.
			OAuthToken token = params[0].getToken();
			Flickr flickrApi = OAuthManager.getInstance().createSignedClient(
					token.getOauthToken(), token.getOauthTokenSecret());
			Set<String> mExtras = new HashSet<String>();
			mExtras.add("url_sq");
			mExtras.add("url_l");
			mExtras.add("views");
			User user = params[0].getUser();

			try {
				result = flickrApi.getPeopleInterface().getPhotos(user.getId(),
						mExtras, 31, page);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		protected void onPostExecute(PhotoList result) {
			if (result != null) {
				gridView.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.GONE);
				spinnerContainer.setVisibility(View.GONE);
				// A successful initial load replaces the list and the adapter, dropping anything
				// loaded before.
				photoList = result;
				adapter = new PhotoDataAdapter(getActivity(), photoList);
				if (getActivity() != null) {
					gridView.setAdapter(adapter);
				}
			} else {
				// The page could not be fetched: the login button starts over.
				spinnerContainer.setVisibility(View.GONE);
				loginButton.setVisibility(View.VISIBLE);
			}
		}
	}




	public class LoadMoreTask extends AsyncTask<OAuth, Void, PhotoList> {
		protected PhotoList doInBackground(OAuth... params) {
			PhotoList result;
			OAuthToken token = params[0].getToken();
			Flickr flickrApi = OAuthManager.getInstance().createSignedClient(
					token.getOauthToken(), token.getOauthTokenSecret());
			Set<String> mExtras = new HashSet<String>();
			mExtras.add("url_sq");
			mExtras.add("url_l");
			mExtras.add("views");
			User user = params[0].getUser();
			try {
				result = flickrApi.getPeopleInterface().getPhotos(user.getId(),
						mExtras, 31, page);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		protected void onPostExecute(PhotoList result) {
			if (result != null) {
				// Appends the new page to the same list and refreshes the adapter. For example,
				// pages 1 and 2 give up to 62 photos; if page 3 then fails, page drops back to 2,
				// so the next click asks for 3 again.
				photoList.addAll(result);
				adapter.setItems(photoList);
				adapter.notifyDataSetChanged();
			} else {
				page--;
			}
			// The footer is restored on both success and failure, so another page can be
			// requested.
			progressBar.setVisibility(View.GONE);
			footerButton.setVisibility(View.VISIBLE);
		}
	}
}
