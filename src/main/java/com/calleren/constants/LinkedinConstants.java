/*
 * Holds the LinkedIn OAuth settings and the SharedPreferences key names under which the tokens are
 * stored. clearTokens removes those keys.
 */
package com.calleren.constants;

import android.content.SharedPreferences;

public class LinkedinConstants {
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY"; // Provide Consumer Key
	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET"; // Provide Consumer Secret

	public static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow-linkedin";	
	public static final String OAUTH_CALLBACK_HOST = "litestcalback";
	public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME
			+ "://" + OAUTH_CALLBACK_HOST;

	/**
	 * This is the same file name as TutorialConstants.TUTORIAL_PREF, so tutorial flags and tokens
	 * share one preferences file.
	 */
	public static final String OAUTH_PREF = "AppPreferences";
	public static final String OAUTH_QUERY_TOKEN = "oauth_token";

	public static final String PREF_TOKEN = "linkedin_token";
	public static final String PREF_TOKENSECRET = "linkedin_token_secret";
	public static final String PREF_REQTOKENSECRET = "linkedin_request_token_secret";		    


    /**
     * Only the three token keys are removed; other keys in the file are kept. commit writes
     * synchronously.
     */
    public static void clearTokens(SharedPreferences prefs) {
		SharedPreferences.Editor ed = prefs.edit();
		ed.remove(PREF_TOKEN);
		ed.remove(PREF_TOKENSECRET);
		ed.remove(PREF_REQTOKENSECRET);
		ed.commit();
	}
}
