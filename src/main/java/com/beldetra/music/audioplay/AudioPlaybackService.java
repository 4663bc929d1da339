/*
 * Runs a started Android service that owns a single MediaPlayer and plays an in-memory list of
 * Music items one at a time. A new list enters through playIndexMusic on the UI thread.
 * downloadPlayMusic then debounces a load of the current index into downloadMusic, which finds or
 * downloads the track's file and hands it to playMusic. playMusic prepares the player only if the
 * file still belongs to the current index. onPrepared starts playback and prefetches the next
 * track, and onCompletion advances or reloads the list. The shared state (mMusics, mCurrPlayIndex,
 * isOnError and two count-down timers) is guarded by the service monitor or
 * EmoMusicApplication.LOCK_OBJECT, and each state change is pushed to UI broadcasts, the
 * notification and the watch link.
 */
package com.beldetra.music.audioplay;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.support.http.inetworklistener.IBaseResponse;
import com.android.support.http.networkhandler.BaseErrorListener;
import com.android.support.http.networkhandler.BaseHttpFileResponse;
import com.android.support.http.networkhandler.BaseStateListener;
import com.android.support.http.networkutils.AsyncNetworkUtils;
import com.beldetra.music.EmoMusicApplication;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.entitys.MusicResult;
import com.beldetra.music.musictag.musicdb.ILocalMusicDB;
import com.beldetra.music.musictag.musicdb.LocalMusicDB;
import com.beldetra.music.protocol.favorite.ListFavoriteMusicRequest;
import com.beldetra.music.protocol.music.DownloadMusicRequest;
import com.beldetra.music.protocol.music.GetMusicListRequest;
import com.beldetra.music.protocol.network.response.BaseEntityResponse;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.handlerui.HandlerPostUI;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;
import com.beldetra.remind.libaray.utils.ConfigManager;
import com.beldetra.remind.libaray.utils.CountDownTimer;
import com.beldetra.remind.libaray.utils.SerializableObject;
import com.beldetra.umenglibrary.UmengSocialLogin;
import com.beldetra.umenglibrary.User;
import com.loopj.android.http.RequestHandle;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;

/**
 * Reached by other components through the application's getService reference, set in onCreate and
 * again in onStartCommand, because onBind returns null.
 */
public class AudioPlaybackService extends Service {

    private EmoMusicApplication mApplication;

    /**
     * Self-reference used by the anonymous listeners and posted runnables to call back into the
     * service.
     */
    public AudioPlaybackService mService;

    /**
     * Play modes kept in mPlayStatus. With loop on, the MediaPlayer repeats the track itself
     * instead of reporting completion, so the list does not advance.
     */
    public static final int STATUS_PLAY_SEQUENCE = -1;
    public static final int STATUS_PLAY_LOOP = 0;

    private MediaNotificationManager mMediaNotificationManager;
    /**
     * Seconds; backTestHeartRate compares it against the track length converted from milliseconds,
     * so only tracks longer than two minutes are back-tested.
     */
    private static final long BACK_TEST_THRESHOLD_SECOND = 2 * 60;
    private static final int HANDLER_DOWNLOAD_MUSIC = 0;
    /**
     * Debounce delay in milliseconds between a load request and the actual downloadMusic call.
     */
    private static final int DELAYDE = 500;
    private int mPlayStatus = STATUS_PLAY_SEQUENCE;
    private Context mContext;
    /**
     * User-facing pause flag set by startPlayback, pausePlayback and completion;
     * PhoneBroadcastReceiver keeps its own separate flag.
     */
    private boolean isPause = false;
    /**
     * Set by the error listener and cleared only when prepareMediaPlayer issues a new prepare;
     * while set, start, pause, stop and the player queries do nothing and return false or 0.
     */
    private boolean isOnError = false;
    /**
     * Fires a heart-rate back-test halfway through eligible tracks; paused and resumed together
     * with playback.
     */
    private CountDownTimer mBackTestCountDownTimer = null;
    /**
     * Counts down the track length in one-second steps to drive progress updates and
     * mCurrPlayPosition.
     */
    private CountDownTimer mMusicPlayerCountDownTimer = null;
    private CountDownTimer.TimeListener mMusicTimeProgressListener = null;// 更新播放音乐的进度
    private MediaSession mMediaSession;
    /**
     * Shared with callers through getMusicList, so outside code sees and can clear the same list;
     * assigned only here, so it is never null.
     */
    private List<Music> mMusics = Collections.synchronizedList(new ArrayList<Music>());
    /**
     * Index into mMusics with no range check; getCurrMusic and downloadMusic throw if it points
     * past the list end.
     */
    private int mCurrPlayIndex = 0;
    /**
     * Milliseconds elapsed according to the playback timer, used by onCompletion when the player
     * reports position 0.
     */
    private long mCurrPlayPosition = 0; //当前播放时间

    public void setIAudioPlayListener(IAudioPlayListener iAudioPlayListener) {
        mIAudioPlayListener = iAudioPlayListener;
    }

    public void setMusicTimeProgressListener(
            CountDownTimer.TimeListener timeProgressListener) {
        mMusicTimeProgressListener = timeProgressListener;
    }

    private IAudioPlayListener mIAudioPlayListener;

    /**
     * onPreparePlayerListener fires once preparation has been requested, not once playback starts;
     * onMusicErrorListener fires for player errors and for a failed download of the current track.
     */
    public interface IAudioPlayListener {
        public void onPreparePlayerListener(Music music);

        public void onMusicErrorListener(Music music);
    }

    /**
     * Returning null means the service cannot be bound; it is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private AudioManager mAudioManager;
    private ComponentName mComNameHeadsetReceiver;

    /**
     * Registers the service with the application before anything else so callbacks that go through
     * mApplication.getService find it; the phone receiver is registered once here and removed in
     * onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mApplication = (EmoMusicApplication) getApplication();
        mService = this;
        mApplication.setService(mService);
        initMediaPlayers();
        // 注册电话广播
        registerPhoneReceiver();
    }

    /**
     * May run many times. Each call builds a new notification manager, releases any previous
     * MediaSession before creating another and rebuilds the player, which drops any track already
     * loaded. START_STICKY asks the system to restart the service after it is killed.
     */
    @Override
    @SuppressWarnings("deprecation")
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        DebugLog.logE("Audio onStartCommand start");
        mContext = getApplicationContext();
        mApplication = (EmoMusicApplication) getApplication();
        mService = this;
        mApplication.setService(mService);
        mMediaNotificationManager = new MediaNotificationManager(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 初始化注册headsetButtons广播
        mComNameHeadsetReceiver = new ComponentName(getPackageName(), HeadsetButtonsReceiver.class.getName());
        // From Lollipop on, media buttons are routed through a MediaSession to
        // HeadsetButtonsReceiver. Earlier releases register the receiver with AudioManager, which
        // onDestroy undoes only for those releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mMediaSession != null) {
                mMediaSession.release();
            }
            mMediaSession = new MediaSession(mContext, "HeadsetButtonsReceiver");
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mComNameHeadsetReceiver);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mMediaSession.setMediaButtonReceiver(mediaPendingIntent);
        } else {
            mAudioManager.registerMediaButtonEventReceiver(mComNameHeadsetReceiver);
        }
        initMediaPlayers();
        DebugLog.logE("Audio onStartCommand");
        return Service.START_STICKY;
    }

    private PhoneBroadcastReceiver mPhoneReceiver;

    // 负责电话监听的广播
    private void registerPhoneReceiver() {
        if (mPhoneReceiver == null) {
            // 实例化电话广播
            mPhoneReceiver = new PhoneBroadcastReceiver();
            // 电话监听的过滤器
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1000); // 设置广播的优先级
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL); // 添加打出电话广播
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);// 添加监听电话状态改变的广播
            // 注册广播
            registerReceiver(mPhoneReceiver, intentFilter);
        }
    }

    /**
     * Releases the current player before creating a new one and reapplies loop mode from
     * mPlayStatus. If setWakeMode throws, the player is swapped for a fresh one without a wake
     * lock. The partial wake lock keeps the CPU running during playback with the screen off.
     */
    private synchronized void initMediaPlayers() {
        mediaPlayerRelease();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.reset();
        if (getPlayCommand() == STATUS_PLAY_LOOP) {
            mMediaPlayer.setLooping(true);
        }
        try {
            mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
        } catch (Exception ex) {
            ex.printStackTrace();
            mMediaPlayer = new MediaPlayer();
        }
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Created at construction so the player exists before onCreate; onCreate replaces it through
     * initMediaPlayers.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * Resets the player and starts asynchronous preparation of musicPath. Returns false only when
     * setup throws. Playback itself begins in mOnPreparedListener. Like start, pause, stop and the
     * queries, it holds the service's lock, as it runs on the worker thread that plays a file on
     * disk while the UI uses the same player.
     */
    private synchronized boolean prepareMediaPlayer(String musicPath) {
        boolean isSuccess = true;
        try {
            // Listeners are detached first, so an exception from reset or setDataSource leaves a
            // player with no completion or error callback attached.
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.reset();
            if (getPlayCommand() == STATUS_PLAY_LOOP) {
                mMediaPlayer.setLooping(true);
            }
            mMediaPlayer.setDataSource(musicPath);
            mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mMediaPlayer.setOnErrorListener(mOnErrorListener);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.prepareAsync();
            // Cleared only after prepareAsync was issued without throwing; a failed setup leaves
            // any earlier error flag in place.
            isOnError = false;
        } catch (Exception ex) {
            Log.e("DEBUG", "MESSAGE", ex);
            HandlerToastUI.getDebugHandlerToastUI("Exception");
            isSuccess = false;
            ex.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Called when asynchronous preparation ends. The UI-thread post refreshes the current item's
     * playing flag after start, and the prefetch runs last so it cannot delay playback.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            startPlayback();
            HandlerPostUI.getHandlerPostUI(new Runnable() {
                @Override
                public void run() {
                    getCurrMusic().setIsPlayer(isPlayingMusic());
                    updateNotification(getCurrMusic());
                }
            });
            prepareNextMusic();
        }
    };

    /**
     * Flag tells the notification where the track sits: 0 for the first, 1 for the last, 2
     * otherwise. The first check wins, so a one-track list gives 0; for five tracks at index 4 it
     * gives 1. Does nothing before onStartCommand has built the manager.
     */
    public void updateNotification(Music music) {
        if (mMediaNotificationManager != null) {
            mMediaNotificationManager.startNotification(music);
            int flag = 2;
            if (getCurrPlayIndex() == 0) {
                flag = 0;
            } else if((getMusicList().size() - 1) == getCurrPlayIndex()) {
                flag = 1;
            }
            mMediaNotificationManager.updateNotification(music, flag);
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call the
     * completion listener and the list does not advance on its own.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            isOnError = true;
            HandlerToastUI.getHandlerToastUI("无法播放该歌曲");
            if (mIAudioPlayListener != null) {
                mIAudioPlayListener.onMusicErrorListener(getCurrMusic());
            }
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Some players report 0 at completion; the timer's elapsed time is then used instead.
            // If both are 0, for example a track that ended before the first tick, nothing
            // advances.
            long tmpCurrPlayPosition = mp.getCurrentPosition();
            if (0 == tmpCurrPlayPosition) {
                tmpCurrPlayPosition = mCurrPlayPosition;
            }
            HandlerToastUI.getDebugHandlerToastUI("onCompletion : " + getCurrMusic().getName() + " "
                  + ": mCurrPlayPosition : " + mCurrPlayPosition + " : " + getMusicDuration() + " : CurrentPosition : " + mp.getCurrentPosition());
            if (tmpCurrPlayPosition > 0) {
                setIsPause(false);
                mService.playCompletion();
                // This runs before nextMusic. Completing the last track restarts local and favorite
                // lists from track 0, while other list types fetch a fresh list from the server.
                if ((getMusicList().size() - 1) == getCurrPlayIndex()) {
                    switch (mApplication.getPlayMusicType()) {
                        case EMO_LOCAL: {
                            playFirstMusic(new ArrayList<Music>(mMusics));
                            break;
                        }
                        case EMO_FAVORITE: {
                            playFirstMusic(new ArrayList<Music>(mMusics));
                            break;
                        }
                        default: {
                            getMusicListRequest(mApplication);
                            break;
                        }
                    }
                }
                // On the last track this call does nothing, because the replacement list is
                // installed later through a UI-thread post.
                mService.nextMusic();
            }
        }
    };

    /**
     * Resumes the back-test timer before starting the player and the playback timer after it. Any
     * exception, such as start in a state the player rejects or an empty list, is caught and false
     * returned, but steps before it have already run.
     */
    public synchronized boolean startPlayback() {
        boolean isPlaying = false;
        if (!isOnError) {
            try {
                setIsPause(false);
                if (mBackTestCountDownTimer != null) {
                    mBackTestCountDownTimer.resume();
                }
                mMediaPlayer.start();
                String[] key = new String[] { "update_ui_play" };
                String[] value = new String[] { "" };
                mApplication.broadcastUpdateUICommand(key, value);
                getCurrMusic().setIsPlayer(isPlayingMusic());
                updateNotification(getCurrMusic());
                mApplication.getMobileTransService().sendMusicPlayMessage();
                if (mMusicPlayerCountDownTimer != null) {
                    mMusicPlayerCountDownTimer.resume();
                }
                Log.e("", "startPlayback");
                isPlaying = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isPlaying;
    }

    /**
     * Mirrors startPlayback: pauses the player, broadcasts, refreshes the notification, tells the
     * watch and pauses both timers.
     */
    public synchronized boolean pausePlayback() {
        boolean isPaused = false;
        if (!isOnError) {
            try {
                setIsPause(true);
                mMediaPlayer.pause();
                String[] key = new String[] { "update_ui_pause" };
                String[] value = new String[] { "" };
                mApplication.broadcastUpdateUICommand(key, value);
                // 通知栏 发送数据到手表终端
                getCurrMusic().setIsPlayer(isPlayingMusic());
                updateNotification(getCurrMusic());
                // 发送数据到手表终端
                mApplication.getMobileTransService().sendMusicPauseMessage();
                if (mBackTestCountDownTimer != null) {
                    mBackTestCountDownTimer.pause();
                }
                // 暂停播放计时
                if (mMusicPlayerCountDownTimer != null) {
                    mMusicPlayerCountDownTimer.pause();
                }
                Log.e("", "pausePlayback");
                isPaused = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isPaused;
    }

    /**
     * Only stops the player and cancels the playback timer; it sends no broadcast or notification,
     * so callers such as downloadError do that themselves.
     */
    public synchronized boolean stopPlayback() {
        boolean isStopplaying = false;
        if (!isOnError) {
            try {
                mMediaPlayer.stop();
                // 取消播放计时
                if (mMusicPlayerCountDownTimer != null) {
                    mMusicPlayerCountDownTimer.cancel();
                }
                isStopplaying = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isStopplaying;
    }

    /**
     * 播放或暂停
     */
    public boolean togglePlaybackState() {
        boolean isPlaying = false;
        if (isOnError) {
            isPlaying = false;
        } else {
            if (isPlayingMusic()) {
                pausePlayback();
            } else {
                startPlayback();
            }
            isPlaying = isPlayingMusic();
        }
        return isPlaying;
    }

    public synchronized boolean isPlayingMusic() {
        boolean isPlaying = false;
        if (!isOnError) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    isPlaying = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isPlaying;
    }

    /**
     * Returns 0 during an error or after release, when mMediaPlayer is null.
     */
    public synchronized int getMusicDuration() {
        return isOnError ? 0 : (mMediaPlayer == null ? 0 : mMediaPlayer.getDuration());
    }

    public synchronized int getMusicCurrentPosition() {
        return isOnError ? 0 : (mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition());
    }

    public boolean isLooping() {
        return isOnError ? false : (mMediaPlayer == null ? false : mMediaPlayer.isLooping());
    }

    /**
     * Changes the current player and records the mode so initMediaPlayers and prepareMediaPlayer
     * apply it to later tracks. Ignored while isOnError is set, leaving the mode unchanged.
     */
    public void setLooping(boolean isLooping) {
        if (!isOnError) {
            mMediaPlayer.setLooping(isLooping);
            if (isLooping) {
                setPlayCommand(STATUS_PLAY_LOOP);
            } else {
                setPlayCommand(STATUS_PLAY_SEQUENCE);
            }
        }
    }

    /**
     * 设置播放的状态
     */
    public void setPlayCommand(int commond) {
        // No range check; the value only takes effect through setLooping or the next player setup.
        mPlayStatus = commond;
    }

    /**
     * 获取播放的状态
     */
    public int getPlayCommand() {
        return mPlayStatus;
    }

    public void setIsPause(boolean p) {
        this.isPause = p;
    }

    public boolean isPause() {
        return isPause;
    }

    public MediaNotificationManager getMediaNotificationManager() {
        return mMediaNotificationManager;
    }

    /**
     * 设置音乐列表
     */
    public synchronized void setMusicList(List<Music> musics) {
        // Reads the stored EmoResult on every call; when it has a result id, each track is tagged
        // with it so backTestHeartRate can later qualify the track.
        EmoResult emoResult = (EmoResult) SerializableObject.readObject(mApplication, "emoresult_key");
        // Marks the incoming objects themselves and only ever sets the flag to true. An
        // eight-track list gets flags at 0, 4 and 6. The index is left unchanged; playIndexMusic
        // sets it afterwards.
        for (int i = 0; i < musics.size(); i++) {
            if (0 == i || 4 == i || 6 == i || 10 == i) { // 第0、4、6、10首需要回测
                musics.get(i).setIsBackTest(true);
            }
            if (emoResult != null && !TextUtils.isEmpty(emoResult.getResult_id())) {
                musics.get(i).setEmoResultId(emoResult.getResult_id());
            }
        }
        // Clear then addAll replaces the contents in place, so holders of the list reference see
        // the new tracks.
        mMusics.clear();
        mMusics.addAll(musics);
    }

    /**
     * 获取音乐列表
     */
    public List<Music> getMusicList() {
        return mMusics;
    }

    /**
     * 音乐列表是否有歌曲
     */
    public boolean isMusicListEmpty() {
        return getMusicList() == null || getMusicList().size() == 0;
    }

    /**
     * 清空音乐列表
     */
    public void clearMusicList() {
        getMusicList().clear();
    }

    /**
     * 获取当前的音乐
     */
    public Music getCurrMusic() {
        // The null check on the list never triggers since mMusics is never null; only the empty
        // case returns null.
        return getMusicList() == null || getMusicList().size() == 0 ? null : mMusics.get(getCurrPlayIndex());
    }

    /**
     * 设置当前播放的索引
     */
    public void setCurrPlayIndex(int currPos) {
        mCurrPlayIndex = currPos;
    }

    /**
     * 获取当前播放的索引
     */
    public int getCurrPlayIndex() {
        return mCurrPlayIndex;
    }

    /**
     * 是否播放出错
     */
    public boolean isOnError() {
        return isOnError;
    }

    /**
     * Removing the pending message first means rapid calls collapse into one load 500 ms after the
     * last. Three quick next taps load only the final index.
     */
    public void downloadPlayMusic() {
        mHandler.removeMessages(HANDLER_DOWNLOAD_MUSIC);
        mHandler.sendEmptyMessageDelayed(HANDLER_DOWNLOAD_MUSIC, DELAYDE);
    }

    /**
     * Created on the thread that constructs the service, so downloadMusic runs there; returning
     * false lets the Handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DOWNLOAD_MUSIC:
                    downloadMusic(getCurrPlayIndex());
                    break;
            }
            return false;
        }
    });

    /**
     * 播放上一首歌曲
     */
    public synchronized void previousMusic() {
        // No-op at index 0. The new track starts only after its load and preparation, so the flag
        // recorded here reflects the paused player.
        if (getCurrPlayIndex() != 0) {
            pausePlayback();
            setCurrPlayIndex(getCurrPlayIndex() - 1);
            downloadPlayMusic();
            getCurrMusic().setIsPlayer(isPlayingMusic());
            updateNotification(getCurrMusic());
            String[] key = new String[] { "update_ui_previous" };
            String[] value = new String[] { "" };
            mApplication.broadcastUpdateUICommand(key, value);
        }
    }

    /**
     * 播放下一首歌曲
     */
    public synchronized void nextMusic() {
        // Does nothing on the last track or an empty list. Otherwise it mirrors previousMusic.
        if (getCurrPlayIndex() < getMusicList().size() - 1) {
            pausePlayback();
            setCurrPlayIndex(getCurrPlayIndex() + 1);
            downloadPlayMusic();
            getCurrMusic().setIsPlayer(isPlayingMusic());
            updateNotification(getCurrMusic());
            String[] key = new String[] { "update_ui_next" };
            String[] value = new String[] { "" };
            mApplication.broadcastUpdateUICommand(key, value);
        }
    }

    /**
     * 播放完毕
     */
    public void playCompletion() {
        // Only broadcasts; index changes are left to the completion listener.
        String[] key = new String[] { "update_ui_completion" };
        String[] value = new String[] { "" };
        mApplication.broadcastUpdateUICommand(key, value);
    }

    /**
     * 准备播放下一首歌曲
     */
    private void prepareNextMusic() {
        // downloadMusic on the next index only fetches the file: when it becomes ready, playMusic
        // ignores it because it does not belong to the current index.
        if (getCurrPlayIndex() < getMusicList().size() - 1) {
            downloadMusic(getCurrPlayIndex() + 1);
        }
    }

    /**
     * 下载 音乐
     */
    private synchronized void downloadMusic(int currPos) { // 主要是判断本地是否有该音乐，如果有才去，play,需要判断是否下载完毕 **.mp3  ***.mpt
        // Throws if currPos is beyond the list, for example when the list was cleared while a load
        // was pending.
        final Music music = getMusicList().get(currPos);
        String musicUrl = music.getUrl();
        // Without a URL the track is local: ossaddr is used as a file path and, if the file is
        // missing, nothing plays and no error is reported.
        if (TextUtils.isEmpty(musicUrl)) {
            musicUrl = music.getOssaddr();
            if (!TextUtils.isEmpty(musicUrl)) {
                final File localMusicFile = new File(musicUrl);
                if (localMusicFile.exists()) {
                    // Playback setup runs on a new thread under LOCK_OBJECT so preparation calls
                    // stay off the calling thread and serialized with other loads.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (EmoMusicApplication.LOCK_OBJECT) {
                                playMusic(localMusicFile);
                            }
                        }
                    }).start();
                }
            }
        }
        else { // 网络播放
            // Network tracks try the cached download first, then the favorite copy, and download
            // only when neither exists.
            final DownloadMusicRequest request = new DownloadMusicRequest(musicUrl);
            if (request.getMp3File().exists()) { // 如果已经下载了音频文件
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (EmoMusicApplication.LOCK_OBJECT) {
                            playMusic(request.getMp3File());
                        }
                    }
                }).start();
            } else if (request.getFavoriteFile().exists()) { // 如果是收藏文件
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (EmoMusicApplication.LOCK_OBJECT) {
                            playMusic(request.getFavoriteFile());
                        }
                    }
                }).start();
            } else {
                // The handle stored on the Music blocks a second download while one is running; a
                // cancelled or finished handle allows a new one.
                if (music.getRequestHandle() == null || music.getRequestHandle().isCancelled() || music.getRequestHandle().isFinished()) { // 没有正在进行的下载时才开始下载
                // 音乐下载
                    HandlerToastUI.getDebugHandlerToastUI(mContext, "开始下载" + "..." + music.getName());
                    RequestHandle requestHandle = AsyncNetworkUtils.getAsyncNetworkUtils().GetRequest(EmoMusicApplication.sApplication, request, new BaseHttpFileResponse() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File response) throws Exception {
                            if (response.exists()) {
                                String mp3 = response.getAbsolutePath();
                                // Strips the last four characters of the downloaded path and
                                // renames the file to that name. Nothing plays if the rename
                                // fails.
                                mp3 = mp3.substring(0, mp3.length() - 4);
                                if (response.renameTo(new File(mp3))) { // 重命名 音频文件
                                    playMusic(new File(mp3));
                                    response.delete(); // 删除原来的音频文件
                                }
                            }
                        }
                    }, new BaseStateListener(), new BaseErrorListener() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
                            // Reports against the expected mp3 path, which downloadError matches
                            // against the current track.
                            downloadError(request.getMp3File());
                        }
                    });
                    music.setRequestHandle(requestHandle);
                } else {
                    HandlerToastUI.getDebugHandlerToastUI(mContext, "下载中..." + music.getName());
                }
            }
        }
    }

    /**
     * 下载错误
     */
    private void downloadError(File file) {
        synchronized (EmoMusicApplication.LOCK_OBJECT) {
            Music music = getMusicList().get(getCurrPlayIndex());
            String tmpName, tmpName1;
            if (TextUtils.isEmpty(music.getUrl())) {
                tmpName = "" + file.getAbsolutePath().hashCode();
                tmpName1 = "" + music.getOnlyCode();
            } else {
                tmpName = file.getName();
                tmpName1 = Math.abs(music.getUrl().hashCode()) + ".mp3";
            }
            // 只处理当前播放歌曲的下载错误
            if (tmpName.equals(tmpName1)) {
                music.setIsDownload(false);
                HandlerToastUI.getHandlerToastUI("音乐下载失败");
                Log.d("TAG","音乐下载失败");
                stopPlayback();
                // Rebuilds the player after stopping, leaving it with no data source until the
                // next successful load.
                initMediaPlayers();
                if (mApplication.getMobileTransService() != null && mApplication.getService() != null) {
                    Music sendMusic = getCurrMusic();
                    sendMusic.setIsPlayer(false);
                    mApplication.getMobileTransService().sendMusicUIData(sendMusic);
                }
                updateNotification(music);
                if (mIAudioPlayListener != null) {
                    mIAudioPlayListener.onMusicErrorListener(getCurrMusic());
                }
            }
        }
    }

    /**
     * 设置音乐信息
     */
    private void setMusicHeader(Music music, File file) {
        Mp3File mp3file = null;
        try {
            mp3file = new Mp3File(file);
        } catch (UnsupportedTagException e) {
            e.printStackTrace();
        } catch (InvalidDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mp3file != null) {
            long length = mp3file.getLengthInMilliseconds();
            System.out.println("mp3 length: " + length);
            music.setMp3Time(length);
        }
        if (mp3file != null && mp3file.hasId3v2Tag()) {
            ID3v2 id3v2Tag = mp3file.getId3v2Tag();
            byte[] imageData = id3v2Tag.getAlbumImage();
            if (imageData != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                music.setBitmap(bitmap);
                System.out.println("Have album image data, length: " + imageData.length / 1024 + " kb");
                HandlerToastUI.getDebugHandlerToastUI("Have album image data length : " + imageData.length / 1024 + " kb");
                System.out.println("Album image mime type: " + id3v2Tag.getAlbumImageMimeType());
            }
        }
    }

    /**
     * 播放音乐
     */
    private void playMusic(File file) {
        synchronized (EmoMusicApplication.LOCK_OBJECT) {
            Music music = getMusicList().get(getCurrPlayIndex());
            String tmpName, tmpName1;
            if (TextUtils.isEmpty(music.getUrl())) {
                tmpName = "" + file.getAbsolutePath().hashCode();
                tmpName1 = "" + music.getOnlyCode();
            } else {
                tmpName = file.getName();
                tmpName1 = Math.abs(music.getUrl().hashCode()) + ".mp3";
            }
            if (tmpName.equals(tmpName1)) {
                setMusicHeader(music, file);
                music.setIsDownload(true);
                prepareMediaPlayer(file.getAbsolutePath());
                if (mIAudioPlayListener != null) {
                    mIAudioPlayListener.onPreparePlayerListener(music);
                }
                // 通知栏 发送数据到手表终端
                getCurrMusic().setIsPlayer(isPlayingMusic());
                updateNotification(music);
                if (mApplication.getMobileTransService() != null && mApplication.getService() != null) {
                    Music sendMusic = getCurrMusic();
                    sendMusic.setIsPlayer(true);
                    mApplication.getMobileTransService().sendMusicUIData(sendMusic);
                }
                // 启动回测与播放计时
                backTestHeartRate(music);
                musicPlayerCountDownTimer(music);
            }
        }
    }

    /**
     * Replaces any previous timer and resets the elapsed position. Each one-second tick sets
     * elapsed as total minus remaining: a 200000 ms track with 150000 ms left gives 50000 ms.
     */
    private void musicPlayerCountDownTimer(final Music music) {
        if (mMusicPlayerCountDownTimer != null) {
            mMusicPlayerCountDownTimer.cancel();
            mMusicPlayerCountDownTimer = null;
        }
        mCurrPlayPosition = 0;
        mMusicPlayerCountDownTimer = new CountDownTimer();
        mMusicPlayerCountDownTimer.setTotalTime(music.getMp3Time());
        mMusicPlayerCountDownTimer.setIntervalTime(1000);
        mMusicPlayerCountDownTimer.setTimerLiener(new CountDownTimer.TimeListener() {

            @Override
            public void onInterval(long totalTime, long remainTime) {
                mCurrPlayPosition = totalTime - remainTime;
                if (mMusicTimeProgressListener != null) {
                    mMusicTimeProgressListener.onInterval(totalTime, remainTime);
                }
            }

            @Override
            public void onFinish() {
                if (mMusicTimeProgressListener != null) {
                    mMusicTimeProgressListener.onFinish();
                }
            }
        });
        mMusicPlayerCountDownTimer.start();
    }

    /**
     * Clears back-test flags on every earlier index, so going back to a played track does not test
     * again. A flagged track with a result id is tested at half its length.
     */
    private void backTestHeartRate(final Music music) {
        // 清空Timer
        if (mBackTestCountDownTimer != null) {
            mBackTestCountDownTimer.cancel();
            mBackTestCountDownTimer = null;
        }
        // 清空回测标识符
        for (int i = 0; i < getMusicList().size(); i++) {
            if (i < getCurrPlayIndex()) {
                getMusicList().get(i).setIsBackTest(false);
            }
        }
        // 如果MP3的总时间/1000s > 120
        if (music.getMp3Time() / 1000 > BACK_TEST_THRESHOLD_SECOND && music.isBackTest() && !TextUtils.isEmpty(music.getEmoResultId())) {
            long backTestTime = (music.getMp3Time() / 2);
            mBackTestCountDownTimer = new CountDownTimer();
            mBackTestCountDownTimer.setIntervalTime(1000);
            mBackTestCountDownTimer.setTotalTime(backTestTime);
            mBackTestCountDownTimer.setTimerLiener(new CountDownTimer.TimeListener() {
                @Override
                public void onInterval(long totalTime, long remainTime) {
                }

                @Override
                public void onFinish() {
                    // 开始回测心率（必须有心率绑定实例才能回测）
                    if (mApplication.getMobileTransService() != null
                            && mApplication.getMobileTransService().getHeartRateBinder() != null) {
                        HandlerToastUI.getDebugHandlerToastUI("开始回测心率");
                        mApplication.getMobileTransService().sendWearBackTest(music);
                    }
                }
            });
            mBackTestCountDownTimer.start();
        }
    }

    /**
     * Same path as the other list sources but starts at a caller-chosen index.
     */
    public void setLocalMusicList(List<Music> musics, int index) {
        playIndexMusic(musics, index);
    }

    /**
     * Reads the local database on the calling thread and plays from the first track; an empty
     * result only shows a toast.
     */
    public void getLocalMusicListRequest() {
        ILocalMusicDB localMusicDB = LocalMusicDB.getLocalMusicDB(getApplicationContext());
        List<Music> musics = localMusicDB.getLocalMusic();
        if (musics == null || musics.size() == 0) {
            HandlerToastUI.getHandlerToastUI("没有本地音乐");
        } else {
            playFirstMusic(musics);
        }
    }

    /**
     * 获取收藏音乐列表并从第一首开始播放，没有音乐时给出提示
     */
    public void getFavoriteMusicListRequest(Context context, int step, int page) {
        User user = UmengSocialLogin.getUser(mContext);
        // step and page are passed unchanged into the favorites request.
        if (user == null) {
            HandlerToastUI.getHandlerToastUI("无法获取收藏音乐列表，请登录");
        } else {
            AsyncNetworkUtils.getAsyncNetworkUtils().PostRequest(context, new ListFavoriteMusicRequest(user.getUid(), step, page), new BaseEntityResponse<MusicResult>(MusicResult.class) {

                @Override
                public void onSuccess(MusicResult result) throws Exception {
                    if (result.getMusic() == null || result.getMusic().size() == 0) {
                        Log.d("TAG","没有音乐，请重新测试");
                        HandlerToastUI.getHandlerToastUI("没有音乐，请重新测试");
                    } else {
                        playFirstMusic(result.getMusic());
                    }
                }
            }, null, new BaseErrorListener() {

                // Left empty, so a failed favorites request changes nothing and shows nothing from
                // here.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable) {

                }
            });
        }
    }

    /**
     * Fetches the recommended list with no extra success callback.
     */
    public void getMusicListRequest(Context context) {
        getMusicListRequest(context, null);
    }

    /**
     * 获取音乐列表并从第一首开始播放，没有音乐时给出提示
     */
    public void getMusicListRequest(Context context, final IBaseResponse iBaseResponse) {
        // Request parameters come from the saved genre setting and the stored EmoResult's rc_main,
        // which stays empty when no result is saved.
        String genre = ConfigManager.getInstance(mContext).loadString("config_genre");
        EmoResult emoResult = (EmoResult) SerializableObject.readObject(mApplication, "emoresult_key");
        String rcMain = "";
        if (emoResult != null) {
            rcMain = emoResult.getRc_main();
        }
        AsyncNetworkUtils.getAsyncNetworkUtils().PostRequest(context, new GetMusicListRequest(rcMain, genre), new BaseEntityResponse<MusicResult>(MusicResult.class) {

            @Override
            public void onSuccess(MusicResult result) throws Exception {
                if (result.getMusic() == null || result.getMusic().size() == 0) {
                    Log.d("TAG","没有音乐，请重新测试");
                    HandlerToastUI.getHandlerToastUI("没有音乐，请重新测试");
                } else {
                    // The optional callback runs only for a non-empty list, before the list is
                    // installed, with status 0, null headers and an empty body.
                    if (iBaseResponse != null) {
                        iBaseResponse.onResponse(0, null, new byte[0]);
                    }
                    playFirstMusic(result.getMusic());
                }
            }
        }, null, new BaseErrorListener(true, false) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable) {

            }
        });
    }

    /**
     * Posted to the UI thread so replacing the list, setting the index and scheduling the load
     * happen together there. The list must be set before the index, because the load reads both;
     * the watch then gets the new list.
     */
    private void playIndexMusic(final List<Music> musics, final int index) {
        HandlerPostUI.getHandlerPostUI(new Runnable() {

            @Override
            public void run() {
                setMusicList(musics);
                String[] key = new String[] { "update_view_pager" };
                String[] value = new String[] { "" };
                mApplication.broadcastUpdateUICommand(key, value, true);
                mService.setCurrPlayIndex(index);
                mService.downloadPlayMusic();
                mApplication.getMobileTransService().sendDownloadMusicList();
                String[] key1 = new String[] { "update_ui_music_list" };
                String[] value1 = new String[] { String.valueOf(index) };
                mApplication.broadcastUpdateUICommand(key1, value1);
            }
        });
    }

    /**
     * Every list source funnels here to start at index 0.
     */
    private void playFirstMusic(final List<Music> musics) {
        playIndexMusic(musics, 0);
    }

    /**
     * Releases the player and cancels the pending load and both timers before tearing down the
     * session and receivers. mAudioManager is assigned together with mComNameHeadsetReceiver in
     * onStartCommand, so the receiver check also guards it.
     */
    @Override
    public void onDestroy() {
        mediaPlayerRelease();
        mHandler.removeMessages(HANDLER_DOWNLOAD_MUSIC);
        if (mBackTestCountDownTimer != null) {
            mBackTestCountDownTimer.cancel();
        }
        if (mMusicPlayerCountDownTimer != null) {
            mMusicPlayerCountDownTimer.cancel();
        }
        if (mMediaSession != null) {
            mMediaSession.release();
        }
        if (mPhoneReceiver != null) {
            unregisterReceiver(mPhoneReceiver); // 注销电话接收器
        }

        if (mComNameHeadsetReceiver != null && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mAudioManager.unregisterMediaButtonEventReceiver(mComNameHeadsetReceiver);
        }

        super.onDestroy();
    }

    /**
     * Nulling the field lets getMusicDuration, getMusicCurrentPosition and isLooping return their
     * defaults instead of touching a released player.
     */
    private void mediaPlayerRelease() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 电话状态监听
     */
    private class PhoneBroadcastReceiver extends BroadcastReceiver {
        private TelephonyManager tm;
        private boolean isPause = false; // 电话打来的时候暂停播放,电话结束后继续播放

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG", "intent.getAction()=" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {// 拨出电话监听
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    Log.d("TAG", "mMediaPlayer.pause()");
                    isPause = true;
                }
            } else {// 电话状态监听
                // TelephonyManager is looked up once, on the first state-change broadcast.
                if (tm == null) {
                    tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                }
                Log.d("TAG", "tm.getCallState=" + tm.getCallState());
                // The off-hook state has no case, so a call answered after ringing stays paused
                // until the line returns to idle.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_IDLE:// 空闲状态
                        if (isPause) {
                            isPause = false;
                            mMediaPlayer.start();
                        }
                        break;

                    case TelephonyManager.CALL_STATE_RINGING:// 电话响铃
                        if (mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                            isPause = true;
                        }
                        break;
                }
            }
        }

    }
}
