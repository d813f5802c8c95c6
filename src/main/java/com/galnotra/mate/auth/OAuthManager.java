package com.galnotra.mate.auth;

import com.a.a.a_2;
import com.a.a.b.d_2;
import com.a.a.f_2;

import javax.xml.parsers.ParserConfigurationException;

public final class OAuthManager {

	/**
	 * Created lazily on the first getInstance call. The class holds no other state.
	 */
	private static OAuthManager instance = null;

	private OAuthManager() {}
	
	public static OAuthManager getInstance(){
		if(instance == null){
			instance = new OAuthManager();
		}
		return instance;
	}

	// Puts the given token into the shared request context so the returned client signs its calls
	public a_2 sendSignedRequest(String oauthToken, String tokenSecret){
		a_2 resultClient = this.createClient();
		f_2 requestQueue = f_2.a();
		com.a.a.b.a_2 request = new com.a.a.b.a_2();
		request.a(new d_2(oauthToken, tokenSecret));
		requestQueue.a(request);
		return resultClient;
	}

	/**
	 * Builds a new client on every call. Returns null when the constructor throws
	 * ParserConfigurationException.
	 */
	public a_2 createClient(){
		a_2 resultClient = null;
		try {
			resultClient = new a_2("YOUR_API_KEY", "YOUR_API_SECRET", new com.a.a.d_2());
		} catch (ParserConfigurationException e) {}
		return resultClient;
	}
}
