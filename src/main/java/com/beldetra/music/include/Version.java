/*
 * Holds the app's build and release constants as static fields, with one helper that shortens the
 * version name.
 */
package com.beldetra.music.include;

public class Version {
	public static final String platform = "android"; // 平台描述
	public static final String versionCode = "5"; // 版本号，软件唯一标识
	public static final String versionName = "1.0.4.0"; // 版本名称，软件唯一标识
	public static final String productName = "SirenMusic_Android";
	public static final boolean DEBUG = false;
	public static final String productLastUpdateDate = "20160321"; // 该产品最后一次修改日期,格式:20140917
	public static final String minProductName = "SirenMusic";
	public static final String APP_NAME = "SirenMusic.apk";
	public static final String APP_DESC = "海妖音乐";
	public static String url = "";
	public static final String mustUpdate = "0";
	public static final String updateContent = "正式版本";

	public static final String getVersionName() {
		return Version.versionName.substring(0, Version.versionName.lastIndexOf("."));
	}

}
