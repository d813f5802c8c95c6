/*
 * Signs a user in to Flickr with OAuth and shows their photos in a paged grid with a load-more
 * footer. Credentials live in the "collage-print-studio-pref" preferences. AuthorizationTask saves
 * the request-token secret and opens the browser. onResume then catches the
 * "collage-print-studio-oauth" callback, and TokenExchangeTask trades token, secret and verifier
 * for an access token. onAuthResult saves that token and loads page 1. LoadFirstPageTask replaces
 * the grid's list and adapter, and LoadNextPageTask appends the page named by currentPage.
 */
package com.galnotra.mate.collage;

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

import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthInterface;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;
import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.photos.PhotoList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.galnotra.mate.R;
import com.galnotra.mate.adapters.ImageAdapter;
import com.galnotra.mate.auth.OAuthManager;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.HashSet;
import java.util.Set;

public class PhotoGridFragment extends Fragment implements
		View.OnClickListener {

	GridViewWithHeaderAndFooter gridView;
	Button loginButton;
	Button footerButton;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	/**
	 * The list the adapter shows: the first-page task replaces it and the next-page task appends
	 * to it.
	 */
	PhotoList photos;
	ImageAdapter adapter;
	/**
	 * One-based page number read by both load tasks; fetchPhotos raises it before a next-page
	 * fetch and LoadNextPageTask lowers it again when that fetch fails.
	 */
	int currentPage = 1;
	
	View rootView;
	RelativeLayout spinnerContainer,noConnectionView;
	ProgressBar progressBar;
	
	/**
	 * With a null auth no task is started, and the views are left as the caller set them.
	 */
	private void fetchPhotos(OAuth auth, boolean nextPage){
		if(auth != null){
			if (nextPage) {
				currentPage++;
				
				new LoadNextPageTask().execute(auth);
				
			} else {
				new LoadFirstPageTask().execute(auth);
			}
		}		
	}
	
	/**
	 * Treats any non-null active network info as available.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}

	/**
	 * Offline with a saved user, it shows the spinner for one second and then the no-connection
	 * view, whose click calls back here to retry. Offline without a saved user, it returns and
	 * leaves the views as they are. Online, it shows the login button when no user is saved, and
	 * otherwise starts a first-page fetch behind the spinner.
	 */
	public void checkConnection(){
		if (!isNetworkAvailable()) {

			OAuth auth = loadSavedAuth();
			if(auth == null || auth.getUser() == null){
				return;
			}

			noConnectionView.setVisibility(View.GONE);
			spinnerContainer.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
			
			// The Handler is bound to the calling thread's looper, which is the UI thread when
			// this runs from onCreateView or onClick, so the delayed view swap runs there.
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
			OAuth auth = loadSavedAuth();
			if(auth == null || auth.getUser() == null){
				loginButton.setVisibility(View.VISIBLE);
				return;
			}
			spinnerContainer.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
			this.fetchPhotos(auth, false);
		}
	}

	public void onAuthResult(OAuth auth){
		// Null arrives from TokenExchangeTask when getAccessToken threw.
		if(auth == null){
			Toast.makeText(getActivity(), "Authorization failed", Toast.LENGTH_LONG).show();
			spinnerContainer.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
		} else {
			User user = auth.getUser();
			OAuthToken credentials = auth.getToken();
			// Each of these is needed later: the id by getPhotos, and the token and secret by the
			// signed client.
			if(user == null || user.getId() == null || credentials == null || credentials.getOauthToken() == null ||
					credentials.getOauthTokenSecret() == null) {
				Toast.makeText(getActivity(), "Authorization failed", Toast.LENGTH_LONG).show();
				spinnerContainer.setVisibility(View.GONE);
				loginButton.setVisibility(View.VISIBLE);
			} else {
				// getUsername() is stored as the name and getId() as the id, the same mapping
				// loadSavedAuth reads back.
				this.saveCredentials(user.getUsername(), user.getId(), credentials.getOauthToken(), credentials.getOauthTokenSecret());
				this.fetchPhotos(auth, false);
			}
		}
	}

	/**
	 * All four keys go into one synchronous commit. putString with a null value removes that key,
	 * so storeSecret's call clears the token, name and id and keeps only the new secret.
	 */
	public void saveCredentials(String userName, String userId, String oauthToken, String tokenSecret){
		SharedPreferences prefs = getActivity().getSharedPreferences("collage-print-studio-pref",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString("collage-print-studio-oauthToken", oauthToken);
		prefEditor.putString("collage-print-studio-tokenSecret", tokenSecret);
		prefEditor.putString("collage-print-studio-userName", userName);
		prefEditor.putString("collage-print-studio-userId", userId);
		prefEditor.commit();
	}

	public void refreshGrid(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns null only when both token and secret are missing. Right after AuthorizationTask only
	 * the secret is stored (say "s"), so this returns an OAuth whose token holds null and "s" and
	 * which has no user. Every caller treats a missing user as not signed in.
	 */
	public OAuth loadSavedAuth(){
		OAuth resultAuth = null;
		SharedPreferences prefs = getActivity().getSharedPreferences("collage-print-studio-pref",
				Context.MODE_PRIVATE);
		String oauthToken = prefs.getString("collage-print-studio-oauthToken", null);
		String tokenSecret = prefs.getString("collage-print-studio-tokenSecret", null);
		if(oauthToken != null || tokenSecret != null){
			resultAuth = new OAuth();
			String userName = prefs.getString("collage-print-studio-userName", null);
			String userId = prefs.getString("collage-print-studio-userId", null);
			if(userId != null){
				User user = new User();
				user.setUsername(userName);
				user.setId(userId);
				resultAuth.setUser(user);
			}
			OAuthToken credentials = new OAuthToken();
			resultAuth.setToken(credentials);
			credentials.setOauthToken(oauthToken);
			credentials.setOauthTokenSecret(tokenSecret);
		}
		return resultAuth;
	}

	@Override
	public void onClick(View v) {
		OAuth auth;
		switch (v.getId()) {
		case R.id.loginButton:
			AuthorizationTask task = new AuthorizationTask(getActivity());
			task.execute();
			break;
			
		case R.id.noconnectionAvailable:
			this.checkConnection();
			break;
			
		case R.id.footerbutton:
			
			// The footer button stays hidden and the progress bar visible until LoadNextPageTask's
			// appendPhotos swaps them back.
			footerButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			
			// fetch more photos from server
			auth = loadSavedAuth();
			this.fetchPhotos(auth, true);
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_gridview_flickr, container, false);

		spinnerContainer=(RelativeLayout)rootView.findViewById(R.id.spinnercontainer);
		
		// Both preference fields use the activity's own preferences, not the file that holds the
		// credentials.
		preferencesEditor=getActivity().getPreferences(Context.MODE_PRIVATE).edit();
		
		noConnectionView = (RelativeLayout) rootView
				.findViewById(R.id.noconnectionAvailable);
		preferences=getActivity().getPreferences(Context.MODE_PRIVATE);
		gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridView1);
		gridView.setVisibility(View.GONE);
		loginButton = (Button)rootView.findViewById(R.id.loginButton);
		
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View footerView = layoutInflater.inflate(R.layout.grid_view_footer, null);
		
		// add footer
		gridView.addFooterView(footerView);
		footerButton=(Button)footerView.findViewById(R.id.footerbutton);
		// The footer view and its button both send clicks to onClick, which acts according to the
		// clicked view's id.
		footerView.setOnClickListener(this);
		
		loginButton.setOnClickListener(this);
		noConnectionView.setOnClickListener(this);
		
		footerButton.setOnClickListener(this);
		progressBar=(ProgressBar)footerView.findViewById(R.id.progressBar);
		
		loginButton.setVisibility(View.VISIBLE);

		// set up state to get fresh data
		photos= new PhotoList();
		photos.clear();
		currentPage = 1;
		// get data	
		if(isNetworkAvailable()){
			
			OAuth auth = loadSavedAuth();
			// With no saved user the login button stays visible and the grid stays hidden.
			if(auth == null || auth.getUser() == null){
				return rootView;
			}

			spinnerContainer.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
			this.fetchPhotos(auth, false);
		}else{
			this.checkConnection();
		}


		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// completes the login when the OAuth callback reopens the activity
		Intent callbackIntent = getActivity().getIntent();
		String callbackScheme = callbackIntent.getScheme();
		OAuth auth = loadSavedAuth();
		
		// Handled only while no user is saved, so resuming after sign-in does not exchange the
		// token a second time.
		if("collage-print-studio-oauth".equals(callbackScheme) &&
				(auth == null || auth.getUser() == null)){
			Uri callbackUri = callbackIntent.getData();
			// Values are taken by position, not name. The query must hold exactly two parameters,
			// token first and verifier second, and each value is the text after its first "=".
			// "oauth_token=abc&oauth_verifier=xyz" gives "abc" and "xyz". A callback without a query
			// (such as a denied sign-in) is ignored.
			String[] args = callbackUri.getQuery() == null ? null : callbackUri.getQuery().split("&");
			if(args != null && args.length == 2){
				String oauthToken = args[0].substring(args[0].indexOf("=") + 1);
				String oauthVerifier = args[1].substring(args[1].indexOf("=") + 1);
				
				auth = loadSavedAuth();
				// The secret saved before the browser opened is needed to sign the exchange;
				// without it nothing starts and the views stay as they were.
				if(auth != null && auth.getToken() != null && auth.getToken().getOauthTokenSecret() != null){
					spinnerContainer.setVisibility(View.VISIBLE);
					loginButton.setVisibility(View.GONE);
					new TokenExchangeTask().execute(oauthToken, auth.getToken().getOauthTokenSecret(), oauthVerifier);
				}
			}
		}
	}

	/**
	 * Gets a request token in the background, saves its secret, and opens the Flickr authorization
	 * page for READ permission in the browser. The callback URI brings the result back through
	 * onResume.
	 */
	public class AuthorizationTask extends AsyncTask<Void, Void, String> {

		private Context context;

		private ProgressDialog progressDialog;

		private final Uri oauthCallbackUri = Uri
				.parse("collage-print-studio-oauth://oauth");

		public AuthorizationTask(Context context) {
			this.context = context;
		}

		private void storeSecret(String secret) {
			saveCredentials(null, null, null, secret);
		}

		protected String requestAuthUrl(Void... params) {
			String result = null;
			try {
				Flickr client = OAuthManager.getInstance().createClient();

				OAuthToken credentials = client.getOAuthInterface().getRequestToken(
						this.oauthCallbackUri.toString());
				this.storeSecret(credentials.getOauthTokenSecret());
				result = client.getOAuthInterface().buildAuthenticationUrl(Permission.READ,
						credentials).toString();
			} catch (Exception e) {
				// Failures are turned into an "error:"-prefixed string so handleAuthUrl can tell
				// them apart from a URL.
				result = "error:" + e.getMessage();
			}
			return result;
		}

		protected void handleAuthUrl(String url) {
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}

			// A null or error result hides the spinner and shows the login button again, so the
			// user can retry.
			if (url == null || url.startsWith("error")) {
				spinnerContainer.setVisibility(View.GONE);
				loginButton.setVisibility(View.VISIBLE);
			} else {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(url)));
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return this.requestAuthUrl(params);
		}

		@Override
		protected void onPostExecute(String url) {
			this.handleAuthUrl(url);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.progressDialog = ProgressDialog.show(this.context, "",
					"Generating the authorization request...");
			this.progressDialog.setCanceledOnTouchOutside(true);
			this.progressDialog.setCancelable(true);
			this.progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog cancels the task, and a cancelled AsyncTask
							// skips onPostExecute, so the browser is never opened.
							AuthorizationTask.this.cancel(true);
						}
					});
		}
	}

	/**
	 * Expects its parameters as token, secret and verifier, in the order onResume passes them.
	 */
	public class TokenExchangeTask extends AsyncTask<String, Void, OAuth> {
		private final Logger log = LoggerFactory
				.getLogger(TokenExchangeTask.class);

		protected OAuth exchangeToken(String... params) {
			OAuth authorization = null;
			String verifier = params[2];
			String oauthToken = params[0];
			String secret = params[1];

			Flickr client = OAuthManager.getInstance().createClient();
			OAuthInterface authManager = client.getOAuthInterface();

			try {
				authorization = authManager
						.getAccessToken(oauthToken, secret, verifier);
			} catch (Exception e) {
				this.log.error(e.getLocalizedMessage(), e);
			}
			return authorization;
		}

		protected void onTokenReceived(OAuth authorization) {
			// Drops the result if the fragment is no longer attached to an activity, because
			// onAuthResult uses getActivity for toasts and preferences.
			if(getActivity() != null){
				onAuthResult(authorization);
			}
		}

		@Override
		protected OAuth doInBackground(String... params) {
			return this.exchangeToken(params);
		}

		@Override
		protected void onPostExecute(OAuth result) {
			this.onTokenReceived(result);
		}
	}

	/**
	 * Fetches currentPage for the saved user and appends it to the grid. A failed page steps
	 * currentPage back, so the footer button asks for it again.
	 */
	public class LoadNextPageTask extends AsyncTask<OAuth, Void, PhotoList> {

		/**
		 * Requests 31 photos per page for the saved user id, with square and large image URLs and
		 * view counts. currentPage is read here on the background thread, after fetchPhotos has
		 * already raised it.
		 */
		protected PhotoList fetchPage(OAuth... params) {
			PhotoList result = null;

			OAuth auth = params[0];
			OAuthToken credentials = auth.getToken();
			Flickr client = OAuthManager.getInstance().createSignedClient(credentials.getOauthToken(),
					credentials.getOauthTokenSecret());

			Set<String> param = new HashSet<String>();
			param.add("url_sq");
			param.add("url_l");
			param.add("views");

			User user = params[0].getUser();

			try {
				result = client.getPeopleInterface().getPhotos(user.getId(), param,
						31, currentPage);
						
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * For example, with page 1 shown, a footer tap raises currentPage to 2. If that fetch
		 * fails, currentPage returns to 1, so the next tap asks for page 2 again.
		 */
		protected void appendPhotos(PhotoList result) {
			if(result != null){
				photos.addAll(result);
				adapter.setItems(photos);
				adapter.notifyDataSetChanged();
			} else {
				currentPage--;
			}
			progressBar.setVisibility(View.GONE);
			footerButton.setVisibility(View.VISIBLE);
		}

		@Override
		protected PhotoList doInBackground(OAuth... params) {
			return this.fetchPage(params);
		}

		@Override
		protected void onPostExecute(PhotoList result) {
			this.appendPhotos(result);
		}
	}

	/**
	 * Fetches with the same page size and fields as LoadNextPageTask. On success it replaces
	 * photos, builds a new adapter and reveals the grid.
	 */
	public class LoadFirstPageTask extends AsyncTask<OAuth, Void, PhotoList> {

		protected PhotoList fetchPage(OAuth... params) {
			PhotoList result = null;

			OAuth auth = params[0];
			OAuthToken credentials = auth.getToken();
			Flickr client = OAuthManager.getInstance().createSignedClient(credentials.getOauthToken(),
					credentials.getOauthTokenSecret());

			Set<String> param = new HashSet<String>();
			param.add("url_sq");
			param.add("url_l");
			param.add("views");

			User user = params[0].getUser();

			try {
				result = client.getPeopleInterface().getPhotos(user.getId(), param,
						31, currentPage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void showPhotos(PhotoList result) {
			if(result != null){

				gridView.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.GONE);
    			spinnerContainer.setVisibility(View.GONE);

				// Replacing the list instead of appending keeps a repeated first-page load from
				// duplicating rows.
				photos = result;
				// new ImageAdapter
				adapter = new ImageAdapter(getActivity(), photos);
				// The adapter is attached only while the fragment still has an activity.
				if(adapter != null && getActivity()!=null){
					gridView.setAdapter(adapter);
				}
				
			} else {
				// The page could not be fetched: the login button starts over.
				spinnerContainer.setVisibility(View.GONE);
				loginButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected PhotoList doInBackground(OAuth... params) {
			return this.fetchPage(params);
		}

		@Override
		protected void onPostExecute(PhotoList result) {
			this.showPhotos(result);
		}
	}
}
