/*
 * Lazily creates one shared OAuthManager that builds Flickr clients from a fixed key and secret
 * with the REST transport. createSignedClient builds a plain client, then sets an OAuth holding
 * the given token on RequestContext.getRequestContext(). The token is therefore attached to that
 * request context, not to the returned client object.
 */
package com.galnotra.mate.auth;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.RequestContext;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;

import javax.xml.parsers.ParserConfigurationException;

public final class OAuthManager {

	private static OAuthManager instance = null;

	private OAuthManager() {}
	
	public static OAuthManager getInstance(){
		if(instance == null){
			instance = new OAuthManager();
		}
		return instance;
	}

	// Puts the given token into the shared request context so the returned client signs its calls
	public Flickr createSignedClient(String oauthToken, String tokenSecret){
		Flickr resultClient = this.createClient();
		RequestContext requestContext = RequestContext.getRequestContext();
		OAuth oauth = new OAuth();
		oauth.setToken(new OAuthToken(oauthToken, tokenSecret));
		requestContext.setOAuth(oauth);
		return resultClient;
	}

	public Flickr createClient(){
		Flickr resultClient = null;
		try {
			resultClient = new Flickr("YOUR_API_KEY", "YOUR_API_SECRET", new REST());
		} catch (ParserConfigurationException e) {}
		// If the parser configuration fails, the exception is dropped and null is returned, so
		// callers get null rather than an exception.
		return resultClient;
	}
}
