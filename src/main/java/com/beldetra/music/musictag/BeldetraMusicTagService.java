/*
 * Runs a background pass that gives a tag (rc_main) to each local song that lacks one, with only
 * one pass running at a time. Each start command spawns a worker thread that runs this service.
 * For each untagged song the worker first asks the server by name, singer and length in seconds.
 * When that yields no tag or fails, it extracts audio features if the song has none and sends them
 * in a second request. Tags that come back are written to the song, saved if the song is in the
 * local database, and reported to the registered listener, which also sees each pass start and
 * end.
 */
package com.beldetra.music.musictag;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.support.http.networkhandler.BaseErrorListener;
import com.android.support.http.networkutils.SyncNetworkUtils;
import com.beldetra.music.EmoMusicApplication;
import com.beldetra.music.base.util.NetworkStatusUtils;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.musictag.musicdb.ILocalMusicDB;
import com.beldetra.music.musictag.musicdb.LocalMusicDB;
import com.beldetra.music.protocol.musictag.DetectUserMusicRequest;
import com.beldetra.music.protocol.musictag.GetMusicTagByMusicName;
import com.beldetra.music.protocol.network.response.BaseEntityResponse;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;

/**
 * 后台 做音乐标签
 */
public class BeldetraMusicTagService extends Service implements Runnable {

    /**
     * Polled once per song by the worker thread; setting it ends the current pass at the next
     * song, and it stays set for later passes until setCancel(false) is called.
     */
    private boolean isCancel = false;
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    private EmoMusicApplication mApplication;
    private BeldetraMusicTagListener mBeldetraMusicTagListener;
    /**
     * NONE until a pass first starts; after that it is START_MUSIC_TAG while a pass runs and
     * END_MUSIC_TAG once it ends.
     */
    private RunningStatus mRunningStatus = RunningStatus.NONE;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // run() and the start and end listener calls it makes execute on this new thread, off the
        // main thread.
        new Thread(this).start();
        mApplication = (EmoMusicApplication) getApplication();
        mApplication.setBeldetraMusicTagService(this);
        return Service.START_NOT_STICKY;
    }

    @Override
    public void run() {
        // The guard is checked and set in one step, so of two start commands arriving close
        // together only one passes it.
        if (isRunning.getAndSet(true)) {
            HandlerToastUI.getDebugHandlerToastUI("BeldetraMusicTagService isRunning");
            return;
        }
        mRunningStatus = RunningStatus.START_MUSIC_TAG;
        if (mBeldetraMusicTagListener != null) {
            mBeldetraMusicTagListener.startMusicTag();
        }

        long startMillis = System.currentTimeMillis();

        final ILocalMusicDB localMusicDB = LocalMusicDB.getLocalMusicDB(getApplicationContext());
        List<Music> mergeMusicDB = localMusicDB.getLocalMusic();
        // A missing or empty song list still goes through endMusicTag, so the listener sees an end
        // after its start and the running flag is cleared.
        if (mergeMusicDB == null || mergeMusicDB.size() == 0) {
            endMusicTag();
            return;
        }

        for (final Music tmpMusic : mergeMusicDB) {
            // Cancellation or lost network ends the whole pass rather than skipping one song;
            // songs not yet reached wait for the next start command.
            if (isCancel()) {
                endMusicTag();
                return;
            }
            if (!NetworkStatusUtils.networkStatusOK(getApplicationContext())) {
                endMusicTag();
                return;
            }

            // Songs that already carry a tag are skipped, so repeated passes only work on what is
            // still untagged.
            if (TextUtils.isEmpty(tmpMusic.getRc_main()) == false) {
                continue;
            }

            if (TextUtils.isEmpty(tmpMusic.getSinger())) {
                // An empty singer is replaced on the in-memory song so it passes the check below
                // and is sent to the server; it reaches the database only when a later step
                // updates the song.
                tmpMusic.setSinger("演唱者");
            }

            if (TextUtils.isEmpty(tmpMusic.getName()) || TextUtils.isEmpty(tmpMusic.getSinger()) ||
                    tmpMusic.getMp3Time() <= 0) {
                continue;
            }

            // Length is held in milliseconds and sent as whole seconds: 245678 ms becomes "245",
            // the remainder dropped by integer division.
            GetMusicTagByMusicName getMusicTagByMusicName = new GetMusicTagByMusicName(tmpMusic.getName().trim(),
                    tmpMusic.getSinger().trim(), "" + tmpMusic.getMp3Time() / 1000);
            SyncNetworkUtils.getSyncNetworkUtils().<Music>PostRequest(getApplicationContext(),
                    getMusicTagByMusicName, new BaseEntityResponse<Music>(Music.class) {
                        @Override
                        public void onSuccess(Music retData) throws Exception {

                            // A reply with an empty tag is handled like a failed request: both
                            // fall back to feature-based detection.
                            if (TextUtils.isEmpty(retData.getRc_main())) {
                                GetMusicTagByMusicNameOnFailure(localMusicDB, tmpMusic);
                            } else {
                                success(tmpMusic, retData, localMusicDB);
                            }
                        }
                    }, null, new BaseErrorListener() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable) {
                            GetMusicTagByMusicNameOnFailure(localMusicDB, tmpMusic);
                        }
                    });
        }


        long endMillis = System.currentTimeMillis();
        DebugLog.logE("结束 ： " + (endMillis - startMillis) / 1000 + " " + mergeMusicDB.size());
        endMusicTag();
    }

    /**
     * Status and listener are updated before the running flag is cleared, so no new pass can start
     * and report its start before this end is reported.
     */
    private void endMusicTag() {
        mRunningStatus = RunningStatus.END_MUSIC_TAG;
        if (mBeldetraMusicTagListener != null)
            mBeldetraMusicTagListener.endMusicTag();
        isRunning.set(false);
    }

    /**
     * 服务器没有识别出标签时,本地没有特征数据就先提取特征,再上传识别
     */
    private void GetMusicTagByMusicNameOnFailure(final ILocalMusicDB localMusicDB,
                                                 final Music tmpMusic) {

        // Features are extracted only when all four feature lists are empty; if any one holds data
        // the song goes straight to detection with what it has. Each getter must return a non-null
        // list here.
        if (tmpMusic.getMp3_st().size() <= 0 && tmpMusic.getMp3_jz().size() <= 0 &&
                tmpMusic.getMp3_sp().size() <= 0 && tmpMusic.getMp3_hz().size() <= 0) {
            MusicProcess musicProcess = new MusicProcess(tmpMusic);
            musicProcess.setMusicProcessSuccess(new MusicProcess.MusicProcessSuccess() {
                @Override
                public void onMusicProcessSuccess(Music processedMusic) {
                    // The averages and feature lists of the processed copy are moved onto the song
                    // being tagged, which is the object later sent and saved.
                    tmpMusic.avg_st = processedMusic.get_avg_st();
                    tmpMusic.avg_sp = processedMusic.get_avg_sp();
                    tmpMusic.avg_hz = processedMusic.get_avg_hz();
                    tmpMusic.avg_jz = processedMusic.get_avg_jz();

                    tmpMusic.mp3_hz = processedMusic.getMp3_hz();
                    tmpMusic.mp3_sp = processedMusic.getMp3_sp();
                    tmpMusic.mp3_jz = processedMusic.getMp3_jz();
                    tmpMusic.mp3_st = processedMusic.getMp3_st();

                    // Features are saved only for songs already in the local database; otherwise
                    // they exist only in memory for the request below.
                    if (localMusicDB.isExist(tmpMusic) != null)
                        localMusicDB.updateLocalMusic(tmpMusic);
                    detectUserMusic(localMusicDB, tmpMusic);
                }
            });
            musicProcess.run();
        } else {
            detectUserMusic(localMusicDB, tmpMusic);
        }
    }

    private void detectUserMusic(final ILocalMusicDB localMusicDB, final Music tmpMusic) {
        if (TextUtils.isEmpty(tmpMusic.getName()) || TextUtils.isEmpty(tmpMusic.getSinger()) ||
                tmpMusic.getMp3Time() <= 0) {
            return;
        }
        DetectUserMusicRequest detectUserMusicRequest = new DetectUserMusicRequest(
                tmpMusic.getName().trim(),
                tmpMusic.getSinger().trim(), "" + tmpMusic.getMp3Time() / 1000,
                tmpMusic.getMp3Hz(), tmpMusic.getMp3Sp(), tmpMusic.getMp3Jz(), tmpMusic.getMp3St());
        SyncNetworkUtils.getSyncNetworkUtils().<Music>PostRequest(getApplicationContext(),
                detectUserMusicRequest, new BaseEntityResponse<Music>(Music.class) {
                    @Override
                    public void onSuccess(Music retData) throws Exception {
                        // An empty tag or a failed request leaves the song untagged, so the next
                        // pass tries it again from the name lookup.
                        if (!TextUtils.isEmpty(retData.getRc_main())) {
                            success(tmpMusic, retData, localMusicDB);
                        }
                    }
                }, null, new BaseErrorListener() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable) {

                    }
                });
    }

    private void success(Music tmpMusic, Music retData, ILocalMusicDB localMusicDB) {
        // Only rc_main is taken from the reply; the song is saved when it exists in the database,
        // then reported to the listener.
        tmpMusic.setRc_main(retData.getRc_main());
        if (localMusicDB.isExist(tmpMusic) != null)
            localMusicDB.updateLocalMusic(tmpMusic);

        if (mBeldetraMusicTagListener != null)
            mBeldetraMusicTagListener.musicTagProgress(tmpMusic);
    }


    public void setBeldetraMusicTagListener(BeldetraMusicTagListener beldetraMusicTagListener) {
        mBeldetraMusicTagListener = beldetraMusicTagListener;
    }

    public RunningStatus getRunningStatus() {
        return mRunningStatus;
    }

    /**
     * startMusicTag and endMusicTag bracket a pass, and musicTagProgress reports each song that
     * received a tag.
     */
    public interface BeldetraMusicTagListener {
        void startMusicTag();

        void musicTagProgress(Music tmpMusic);

        void endMusicTag();
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }


    public enum RunningStatus {
        START_MUSIC_TAG, END_MUSIC_TAG, NONE
    }
}
