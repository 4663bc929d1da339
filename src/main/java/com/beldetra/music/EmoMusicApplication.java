/*
 * Sets up the app process: in the main process it starts SDKs, builds a device id and request user
 * agent, sets up the image loader, and starts the playback and mobile-data services. A process
 * whose name contains ":mini" skips all of this in both attachBaseContext and onCreate. Before
 * MultiDex is installed, attachBaseContext compares the classes2.dex SHA1 digest in the APK
 * manifest with one saved in SharedPreferences. If they differ, it launches LoadResActivity and
 * polls until installFinish has saved the current digest or a timeout passes. The instance also
 * holds service references passed to its setters, and it sends UI update commands as local
 * broadcasts.
 */
package com.beldetra.music;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.beldetra.music.audioplay.AudioPlaybackService;
import com.beldetra.music.base.util.AppCacheDir;
import com.beldetra.music.include.Version;
import com.beldetra.music.musictag.BeldetraMusicTagService;
import com.beldetra.music.musictag.ScanningMusicService;
import com.beldetra.music.service.MobileDataTransferService;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;
import com.beldetra.remind.libaray.utils.AndroidManifestUtil;
import com.beldetra.sdk.util.SDKAppInit;
import com.beldetra.umenglibrary.UmengSocialConfig;
import com.mobvoi.android.common.MobvoiApiManager;
import com.mobvoi.android.common.NoAvailableServiceException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class EmoMusicApplication extends Application {

    /**
     * Assigned at the start of onCreate in every process, including ":mini", so it is null only
     * before onCreate runs.
     */
    public static EmoMusicApplication sApplication;

    /**
     * Built by initNetwork, so it stays null in the ":mini" process.
     */
    public static String sHeaderUserAgent = null; // 请求头标识

    /**
     * Either the TelephonyManager device id or a fixed fallback when that id is null, empty or
     * throws.
     */
    public static String sIMEI = null; // 硬件标识

    /**
     * Holds the text form of the integer BELDETRA_AID meta-data value, made by string
     * concatenation.
     */
    public static String sAID = null; // 渠道AID

    /**
     * Appended as the last segment of sHeaderUserAgent.
     */
    public static String sAdminCode = "131"; // 市场编码  BUN_ADMIN

    /**
     * Action of the local broadcast sent by broadcastUpdateUICommand; the constants below are
     * extra keys that callers can pass as updateFlags.
     */
    public static final String UPDATE_UI_BROADCAST = "com.beldetra.music.UPDATE_UI";
    public static final String UPDATE_VIEW_PAGER = "update_view_pager";
    public static final String UPDATE_UI_COMPLETION = "update_ui_completion";
    public static final String UPDATE_UI_PREVIOUS = "update_ui_previous";
    public static final String UPDATE_UI_PLAY = "update_ui_play";
    public static final String UPDATE_UI_PAUSE = "update_ui_pause";
    public static final String UPDATE_UI_NEXT = "update_ui_next";
    public static final String UPDATE_UI_MUSIC_LIST = "update_ui_music_list";

    public static final Object LOCK_OBJECT = new Object();
    /**
     * Circular head-image options built in initImageLoader and used by headDisplayImage.
     */
    private DisplayImageOptions mHeadImageOptions;

    /**
     * Called by setService each time a playback service is set.
     */
    private OnAudioPlaybackListener mOnAudioPlaybackListener;
    private AudioPlaybackService mAudioPlaybackService;
    private MobileDataTransferService mMobileDataTransferService;
    private BeldetraMusicTagService mBeldetraMusicTagService;
    private ScanningMusicService mScanningMusicService;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Reset to false by onLowMemory.
     */
    private boolean mMediaNotification = false;
    private PlayMusicType mPlayMusicType;

    public enum PlayMusicType {
        EMO_CAMERA,
        EMO_VOICE,
        EMO_PULSE,
        EMO_SELECT,
        EMO_LOCAL,
        EMO_FAVORITE
    }

    /**
     * Receives whatever setService was given, including null.
     */
    public interface OnAudioPlaybackListener {
        void onAudioPlaybackListener(AudioPlaybackService audioPlaybackService);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // If no Mobvoi service is available, the exception is only printed and startup continues.
        try {
            MobvoiApiManager.getInstance().adaptService(this);
        } catch (NoAvailableServiceException e) {
            e.printStackTrace();
        }

        sApplication = this;
        // In the ":mini" process only sApplication is set; no SDKs, services or image loader are
        // started there.
        if (!quickStart()) {
            UmengSocialConfig.initUmengShareConfig(sApplication);

            sAID = "" + AndroidManifestUtil.getMetaValueInteger(sApplication, "BELDETRA_AID");
            initNetwork();

            MobclickAgent.setDebugMode(true);
            // 禁止默认的页面统计方式
            MobclickAgent.openActivityDurationTrack(false);
            HandlerToastUI.setApplication(sApplication);
            DebugLog.setDebug(false);
            HandlerToastUI.setDebug(false);

            SDKAppInit.createInstance(this);
            // Uses sIMEI, so initNetwork must run before this call or a null id would be
            // registered.
            SDKAppInit.registerforuid("SirenMusic", sIMEI, "123456");


            initImageLoader();

            Intent intent = new Intent(this, AudioPlaybackService.class);
            startService(intent);

            initMusicDir();

            Intent mobileIntent = new Intent(this, MobileDataTransferService.class);
            startService(mobileIntent);
        }
    }

    private void initMusicDir() {
        AppCacheDir.mkAppCacheDir();
    }

    /**
     * Falls back to the fixed id when getDeviceId returns null or an empty string, or throws, for
     * example a SecurityException when the phone-state permission is missing.
     */
    private synchronized void initNetwork() {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        try {
            if (telMgr.getDeviceId() != null && !telMgr.getDeviceId().equals("")) {
                sIMEI = telMgr.getDeviceId();
            } else {
                sIMEI = "100000000000000";
            }
        } catch (Exception e) {
            sIMEI = "100000000000000";
        }

        // Yields a string of the form
        // SirenMusic_<versionName>_android_<release>_<UMENG_CHANNEL>_<sIMEI>_131.
        sHeaderUserAgent = "SirenMusic_" + Version.getVersionName() + "_android_" + android.os.Build.VERSION.RELEASE
                + "_" + AndroidManifestUtil.getMetaValueString(this, "UMENG_CHANNEL") + "_"
                + sIMEI + "_" + sAdminCode;
        DebugLog.logI("UserAgent : " + sHeaderUserAgent);
    }

    private void initImageLoader() {
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and the default head drawable
        // covers loading, empty-URI and failure cases.
        mHeadImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_head)  //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_default_head)  //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_default_head)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleBitmapDisplayer())  //显示为圆形
                .build();

        imageLoaderInit();
    }

    /**
     * 初始化UIL.
     */
    public void imageLoaderInit() {
        ImageLoaderConfiguration.Builder config
                = new ImageLoaderConfiguration.Builder(sApplication);
        // Runs loader threads at priority 3 (NORM_PRIORITY 5 minus 2), so image work yields to the
        // UI.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, with file names hashed by MD5.
        config.diskCacheSize(50 * 1024 * 1024);//50MB
        // LIFO loads the most recently requested images first, which suits fast-scrolling lists.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Universal Image Loader ignores init on an already initialized instance, so destroying
        // first lets a repeated call apply the new configuration.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(config.build());
    }

    public void headDisplayImage(String uri, ImageView imageView,
                                   ImageLoadingListener listener) {
        // A null or empty uri sets the default drawable directly and never reaches the loader.
        if (TextUtils.isEmpty(uri)) {
            imageView.setImageResource(R.drawable.ic_default_head);
        } else {
            ImageLoader.getInstance()
                    .displayImage(uri, imageView, mHeadImageOptions, listener);
        }
    }

    /**
     * Pairs updateFlags[i] with flagValues[i]. flagValues must be at least as long as updateFlags
     * or the loop throws ArrayIndexOutOfBoundsException, and any extra values are ignored. When
     * isSync is true, receivers run before this method returns; otherwise the broadcast is queued.
     */
    public void broadcastUpdateUICommand(String[] updateFlags, String[] flagValues, boolean isSync) {
        Intent intent = new Intent(UPDATE_UI_BROADCAST);
        for (int i = 0; i < updateFlags.length; i++) {
            intent.putExtra(updateFlags[i], flagValues[i]);
        }
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(sApplication);
        if (isSync) {
            mLocalBroadcastManager.sendBroadcastSync(intent);
        } else {
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Defaults to asynchronous delivery.
     */
    public void broadcastUpdateUICommand(String[] updateFlags, String[] flagValues) {
        broadcastUpdateUICommand(updateFlags, flagValues, false);
    }

    public void setOnAudioPlaybackService(OnAudioPlaybackListener onAudioPlaybackListener) {
        this.mOnAudioPlaybackListener = onAudioPlaybackListener;
    }

    /**
     * The listener is invoked at once, on the caller's thread, with the new service.
     */
    public void setService(AudioPlaybackService audioPlaybackService) {
        mAudioPlaybackService = audioPlaybackService;
        if (mOnAudioPlaybackListener != null) {
            mOnAudioPlaybackListener.onAudioPlaybackListener(mAudioPlaybackService);
        }
    }

    public AudioPlaybackService getService() {
        return mAudioPlaybackService;
    }

    public void setMobileTransService(MobileDataTransferService mobileDataTransferService) {
        this.mMobileDataTransferService = mobileDataTransferService;
    }

    public MobileDataTransferService getMobileTransService() {
        return mMobileDataTransferService;
    }

    public void setBeldetraMusicTagService(BeldetraMusicTagService beldetraMusicTagService) {
        this.mBeldetraMusicTagService = beldetraMusicTagService;
    }

    public BeldetraMusicTagService getMusicTagService() {
        return mBeldetraMusicTagService;
    }

    public void setScanningMusicSerive(ScanningMusicService scanningMusicSerive) {
        this.mScanningMusicService = scanningMusicSerive;
    }

    public ScanningMusicService getScanningMusicService() {
        return mScanningMusicService;
    }

    public void setMediaNotification(boolean mediaNotification) {
        this.mMediaNotification = mediaNotification;
    }

    public boolean getMediaNotification() {
        return this.mMediaNotification;
    }

    public void setPlayMusicType(PlayMusicType playMusicType) {
        this.mPlayMusicType = playMusicType;
    }

    public PlayMusicType getPlayMusicType() {
        return this.mPlayMusicType;
    }

    /**
     * Drops the media-notification flag and empties the playback service's music list, but only
     * when a service has been registered.
     */
    @Override
    public void onLowMemory() {
        DebugLog.logE("onLowMemory");
        setMediaNotification(false);
        if (getService() != null) {
            DebugLog.logE("clearMusicList");
            getService().clearMusicList();
        }
        super.onLowMemory();
    }

    /**
     * LoadResActivity运行在":mini"进程中，用于安装dex；该进程跳过初始化.
     */
    @Override
    protected void attachBaseContext(Context base) {

        // super must run first, because quickStart queries system services through this context.
        super.attachBaseContext(base);
        if (!quickStart()) {
            // The digests differ on the first launch after an install or update, since each
            // version name gets its own preferences file with no saved digest.
            if (needWait(base)) {
                waitForDexopt(base);
            }
            // Runs even when waitForDexopt returned on timeout rather than on a digest match.
            MultiDex.install(this);
        }
    }

    /**
     * When the process name cannot be found, getCurProcessName returns null and the process is
     * treated as the main one.
     */
    public boolean quickStart() {
        return !TextUtils.isEmpty(getCurProcessName(this)) && getCurProcessName(this).contains(":mini");
    }

    private boolean needWait(Context context) {
        String flag = get2thDexSHA1(context);
        // MODE_MULTI_PROCESS lets this process see the digest written by installFinish in the
        // ":mini" process.
        SharedPreferences sp = context.getSharedPreferences(getAppVersionName(), MODE_MULTI_PROCESS);
        String saveValue = sp.getString(KEY_DEX2_SHA1, "");
        return !saveValue.equals(flag);
    }

    private static final String KEY_DEX2_SHA1 = "key_dex2_sha1";

    /**
     * Any failure, such as a missing manifest or no classes2.dex entry (which throws
     * NullPointerException), returns "". Because the stored default is also "", an APK without
     * that entry never waits.
     */
    private String get2thDexSHA1(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String source = ai.sourceDir;
        String value;
        try (JarFile jar = new JarFile(source)) {

            Manifest mf = jar.getManifest();

            Map<String, Attributes> map = mf.getEntries();

            Attributes a = map.get("classes2.dex");
            value = a.getValue("SHA1-Digest");
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    /**
     * commit writes synchronously, so the polling loop in waitForDexopt sees the value on its next
     * check.
     */
    public void installFinish(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getAppVersionName(), MODE_MULTI_PROCESS);
        sp.edit().putString(KEY_DEX2_SHA1, get2thDexSHA1(context)).commit();
    }

    /**
     * Finds this process by matching its pid among the running app processes, and returns null
     * when there is no match or the lookup throws.
     */
    public static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * 检测安装解压是否成功并等待.
     */
    public void waitForDexopt(Context base) {
        // The activity is started from a non-Activity context, so FLAG_ACTIVITY_NEW_TASK is
        // required.
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.beldetra.music", LoadResActivity.class.getName());
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(intent);
        long startWait = System.currentTimeMillis();
        // Polling every 100 ms gives up to 100 digest checks in 10 s, or 200 checks in 20 s below
        // API 12. An interrupt only prints the exception and the loop continues.
        long waitTime = 10 * 1000;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            waitTime = 20 * 1000;
        }
        while (true) {
            boolean needWait = needWait(base);
            try {
                if (needWait) {
                    long nowWait = System.currentTimeMillis() - startWait;
                    if (nowWait < waitTime) {
                        Thread.sleep(100);
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the package info cannot be read.
     */
    private String getAppVersionName() {

        String versionName = null;
        try {
            String pkName = getPackageName();
            versionName = getPackageManager().getPackageInfo(
                    pkName, 0
            ).versionName;
            int versionCode = getPackageManager().getPackageInfo(
                    pkName, 0
            ).versionCode;
        } catch (Exception e) {

        }
        return versionName;
    }


}
