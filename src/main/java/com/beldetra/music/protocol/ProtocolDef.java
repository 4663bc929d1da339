/*
 * Holds the server endpoint that the request classes post to, a share page address, and a debug
 * flag kept in private SharedPreferences under the file name Debug.
 */
package com.beldetra.music.protocol;

import android.app.Application;
import android.content.SharedPreferences;

public class ProtocolDef {

	/**
	 * Set from getDOMAIN when the class loads. It is not final, so assigning it later would change
	 * the endpoint for every request that reads it.
	 */
	public static       String URL_BELDETRA_MUSIC   = getDOMAIN();
	public static final String DEBUG_SHARED_NAME   = "Debug";
	public static final String TEST_DOMAIN        = "test_domain";

	// 音乐推荐分享
    public static String URL_SHARE = "http://share.moodtunes.example/music/share.php";


	public static String getDOMAIN() {
		return "https://api-music.moodtunes.example/api.php";
	}

	public static String changeDomain(String currentDomain, String newDomain) {
		// Returns currentDomain as given; newDomain is not read.
		return currentDomain;
	}

    public static void putTestDomainBoolean(Application app,boolean isTest){
		SharedPreferences pref = app.getSharedPreferences(DEBUG_SHARED_NAME, app.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(TEST_DOMAIN,isTest);
		edit.commit();
	}

	public static boolean getTestDomainBoolean(Application app){
		SharedPreferences pref = app.getSharedPreferences(DEBUG_SHARED_NAME, app.MODE_PRIVATE);
		// Returns true when the flag has never been written.
		return pref.getBoolean(TEST_DOMAIN,true);
	}



}
