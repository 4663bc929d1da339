/*
 * Acts as the process-wide hub for the watch app. onCreate publishes the instance through
 * sApplication, turns off debug output, builds the heart-rate service and starts
 * WearDataTransferService. The class holds state that screens share: the current Music and the
 * transfer service reference, which MainActivity polls for. Emotion results fan out to listeners
 * registered per class, and UI commands go out as local broadcasts on UPDATE_UI_BROADCAST, which
 * MainActivity receives.
 */
package com.beldetra.music;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.beldetra.music.entitys.Music;
import com.beldetra.music.service.HeartRateService;
import com.beldetra.music.service.WearDataTransferService;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;
import com.mobvoi.android.common.MobvoiApiManager;
import com.mobvoi.android.common.NoAvailableServiceException;

import java.util.LinkedHashMap;

public class EmoMusicWearApplication extends Application{
	public static EmoMusicWearApplication sApplication;
	/**
	 * Keyed by class name, so a second registration from the same class replaces the first, and
	 * insertion order decides the order in which listeners are called.
	 */
	private LinkedHashMap<String, EmoUpdateViewListener> mEmoUpdateMap = new LinkedHashMap<String,EmoUpdateViewListener>();
	
	private Music mMusic;
	private WearDataTransferService  mService ;
	private LocalBroadcastManager mLocalBroadcastManager;
	public static HeartRateService sHeartRateService; //心率服务控制类

	public static final String UPDATE_UI_BROADCAST = "com.beldetra.music.UPDATE_UI";
	public static final String UPDATE_UI_PAUSE = "update_ui_pause";
	public static final String UPDATE_UI_PLAY = "update_ui_play";
	public static final String UPDATE_UI_MUSIC_LIST = "update_ui_music_list";
	public static final String UPDATE_UI_GET_MUSIC = "update_ui_get_music";

	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
			// If no service is available, the stack trace is printed and startup carries on.
			MobvoiApiManager.getInstance().adaptService(EmoMusicWearApplication.this);
		} catch (NoAvailableServiceException e) {
			e.printStackTrace();
		}

		// Set before HandlerToastUI and HeartRateService receive it, so both get a non-null
		// instance.
		sApplication = EmoMusicWearApplication.this;
		HandlerToastUI.setApplication(sApplication);

		DebugLog.setDebug(false);
		HandlerToastUI.setDebug(false);

		// 初始化心率服务
		sHeartRateService = new HeartRateService(sApplication);

		Intent intent = new Intent(EmoMusicWearApplication.this,WearDataTransferService.class);
		startService(intent);

	}
	
	public void setMusic(Music music){
		mMusic = music;
	}
	
	public Music getMusic(){
		return mMusic;
	}
	
	/**
	 * Calls every registered listener in turn on the caller's own thread; HomeFragment moves its
	 * view work to HandlerPostUI itself.
	 */
	public void updateViewEmoResultSucceed(EmoResult emoResult) {
		if(mEmoUpdateMap != null && mEmoUpdateMap.size() > 0){
			for(String keyString : mEmoUpdateMap.keySet()) {
				mEmoUpdateMap.get(keyString).updateView(emoResult);
			}
		}
	}
	
	public void registerUpdateViewListener(Class className, EmoUpdateViewListener emoUpdateViewListener){
		mEmoUpdateMap.put(className.getName(), emoUpdateViewListener);
	}
	
	public void unRegisterUpdateViewListener(Class className) {
		// listeners are stored under the class name
		mEmoUpdateMap.remove(className == null ? null : className.getName());
	}
	
	public interface EmoUpdateViewListener{
		public void updateView(EmoResult emoResult);
	}

	public void setService(WearDataTransferService mService) {
		this.mService = mService;
	}

	public WearDataTransferService getService() {
		return mService;
	}

	/**
	 * Keys and values are parallel arrays, and values must be at least as long as keys.
	 * MainActivity's receiver only tests which key is present, so keys {UPDATE_UI_PLAY} trigger
	 * its play handling whatever the paired value is.
	 */
	public void broadcastUpdateUICommand(String[] keys, String[] values) {
		Intent intent = new Intent(UPDATE_UI_BROADCAST);

		for (int i = 0; i < keys.length; i++) {
			intent.putExtra(keys[i], values[i]);
		}

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(sApplication);
		mLocalBroadcastManager.sendBroadcast(intent);
	}
	
}
