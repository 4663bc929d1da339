package com.beldetra.music.base.constant;

/**
 * Apart from PACKAGE_NAME these values are keys, not the stored values themselves.
 */
public class Constant {
	//package name
	public final static String PACKAGE_NAME = "com.beldetra.music";
	
	//last version
	public final static String LAST_VERSION = "last_version";
	
	//init app
	public final static String FIRST_APP = "first_app";
	
	//scanning music
	public final static String SCANNING_MUSIC_DATE = "scanning_music_date";
	
	//config about genre
	public final static String CONFIG_GENRE = "config_genre";
	
	//config about tag
	public final static String MUSIC_TAG = "music_tag";
	
}
