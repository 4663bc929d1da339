/*
 * Android service that, on each start command, runs a worker thread which either reuses the stored
 * music database or walks external storage for .mp3 files and rewrites that database. An atomic
 * flag lets only one worker proceed at a time. Progress is published through mRunningStatus and
 * the optional listener, in the order start, save, complete. The scan prefers existing database
 * records: a stored song whose path matches a found file replaces the freshly parsed one. The
 * service registers itself with the application object so other code can reach it without binding.
 */
package com.beldetra.music.musictag;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.beldetra.music.EmoMusicApplication;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.musictag.musicdb.ILocalMusicDB;
import com.beldetra.music.musictag.musicdb.LocalMusicDB;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;
import com.beldetra.remind.libaray.utils.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScanningMusicService extends Service implements Runnable {
    /**
     * Intent extra key; when true, run() ignores the 12-hour reuse window and always rescans.
     */
    public static final String IS_FORCIBLY = "isForcibly";
    private Context mContext;
    private EmoMusicApplication mApplication;
    /**
     * Set by getAndSet at the top of run() and cleared only in completeScanningMusic(), so
     * overlapping start commands do no work.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    private boolean isForcibly = false;
    private ScanningMusicListener mScanningMusicListener = null;
    private RunningStatus mRunningStatus;

    public enum RunningStatus {
        START_SCANNING_MUSIC, SAVE_MUSIC_DB, END_SCANNING_MUSIC, NONE
    }

    public ScanningMusicService() {
        mRunningStatus = RunningStatus.NONE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mApplication = (EmoMusicApplication) getApplication();
        mApplication.setScanningMusicSerive(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        mContext = getApplicationContext();
        mApplication = (EmoMusicApplication) getApplication();
        mApplication.setScanningMusicSerive(this);
        isForcibly = intent.getBooleanExtra(IS_FORCIBLY, false);
        // Every start command spawns a thread; threads that lose the race on isRunning return at
        // once.
        new Thread(this).start();
        return START_NOT_STICKY;
    }

    @Override
    public void run() {
        //如果running那么什么都不坐，要不就不停的开启服务
        if (isRunning.getAndSet(true)) {
            // The early exit sends no listener callback and leaves the flag owned by the thread
            // already scanning.
            HandlerToastUI.getDebugHandlerToastUI("ScanningMusicService isRunning");
            return;
        }

        ILocalMusicDB localMusicDB = LocalMusicDB.getLocalMusicDB(mContext);
        int countLocalMusic = localMusicDB.getLocalMusicCountByEmoCode(LocalMusicDB.MusicEmoTag.ALL);//数据库当中的音乐
        long scanningMusicDate = ConfigManager.getInstance(mContext).loadLong("scanning_music_date");
        long curTime = System.currentTimeMillis();
        long secondUnit = 1000;
        // 1000 * 60 * 60 * 12 = 43,200,000 ms, so the reuse window is 12 hours.
        long timeUnit = secondUnit * 60 * 60 * 12;
        //当前的时间减去扫描音乐的时间如果小于12个小时的话 那么将使用数据库保存的音乐
        if (!isForcibly && (countLocalMusic > 0) && ((curTime - scanningMusicDate) < timeUnit)) {
            // Example: not forced, 50 rows stored, last scan 3 hours ago (10,800,000 < 43,200,000)
            // means no disk walk, only the completion callback.
            completeScanningMusic();
        } else {
            //重新保存当前的时间为扫描音乐的时间
            ConfigManager.getInstance(mContext).putLong("scanning_music_date", System.currentTimeMillis());
            // The timestamp is saved before the scan starts, so a run started now blocks
            // non-forced rescans for 12 hours even though the scan finishes later.
            mRunningStatus = RunningStatus.START_SCANNING_MUSIC;
            if (null != mScanningMusicListener) {
                mScanningMusicListener.startScanningMusic();
            }

            localMusicDB = LocalMusicDB.getLocalMusicDB(getApplicationContext());

            // Timing covers reading the database, walking storage and saving, and is reported in
            // whole seconds.
            long time_s = System.currentTimeMillis();

            //数据库当中的音乐
            List<Music> dbMusicList = localMusicDB.getLocalMusic();

            //真实的音乐
            List<Music> mergeMusicDB = new ScanningSDCardMp3().getMp3List(dbMusicList);


            HandlerToastUI.getDebugHandlerToastUI("保存数据库之前");
            mRunningStatus = RunningStatus.SAVE_MUSIC_DB;
            if (null != mScanningMusicListener) {
                mScanningMusicListener.saveMusicDb();
            }
            //扫描到音乐就重新保存下来
            if (mergeMusicDB.size() > 0 ) {
                //删掉table
                if (!localMusicDB.isEmpty()) {
                    // Reached only when at least one song was found; an empty scan keeps the old
                    // rows. Because the table is dropped rather than updated, stored songs no
                    // longer on disk disappear.
                    localMusicDB.dropTable();
                }
                //重新插入音乐
                localMusicDB.insertLocalMusicList(mergeMusicDB);
            }
            HandlerToastUI.getDebugHandlerToastUI("保存数据库完成");
            // Called after the write, so the flag is released only once the database holds the new
            // list.
            completeScanningMusic();

            long time_e = System.currentTimeMillis();
            // Integer division truncates, e.g. 7,500 ms prints as 7.
            String result = "扫描音乐完成 : " + (time_e - time_s) / 1000 + " " + mergeMusicDB.size();

            HandlerToastUI.getDebugHandlerToastUI(result);
            DebugLog.logE("结束 ： " + (time_e - time_s) / 1000 + " " + mergeMusicDB.size());
        }

    }

    /**
     * 完成扫描音乐
     */
    private void completeScanningMusic() {
        // Shared by the reuse and rescan paths; the flag is cleared last, so a new run can start
        // only after the listener has been told.
        mRunningStatus = RunningStatus.END_SCANNING_MUSIC;
        if (null != mScanningMusicListener) {
            mScanningMusicListener.completeScanningMusic();
        }
        isRunning.set(false);
    }

    /**
     * 设置扫描监听器
     *
     * @param scanningMusicListener 监听器
     */
    public void setScanningMusicListener(ScanningMusicListener scanningMusicListener) {
        // The listener is called from the worker thread, not the main thread; null means no
        // callbacks.
        mScanningMusicListener = scanningMusicListener;
    }

    /**
     * 获取当前运行状态
     *
     * @return RunningStatus.NONE, RunningStatus.START_SCANNING_MUSIC,  RunningStatus.SAVE_MUSIC_DB,  RunningStatus.END_SCANNING_MUSIC
     */
    public RunningStatus getRunningStatus() {
        // NONE until the first run changes it; afterwards it holds the last phase reached.
        return mRunningStatus;
    }


    public interface ScanningMusicListener {
        void startScanningMusic();

        void saveMusicDb();

        void completeScanningMusic();

        /**
         * curDirIndex is the index of the top-level storage entry being walked and rootFileCount
         * the number of such entries, so progress advances once per root entry.
         */
        void scanningProgress(int curDirIndex, int rootFileCount, String curFilePath);
    }

    /**
     * 获取本地mp3文件信息
     */
    private class ScanningSDCardMp3 {
        final String MEDIA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        /**
         * Filled by addSongToList and returned as is by getMp3List.
         */
        private ArrayList<Music> songsList = new ArrayList<>();
        /**
         * Only these two exact suffixes match, so a name ending in ".Mp3" is skipped.
         */
        private String[] mp3Patterns = new String[]{".mp3", ".MP3"};

        public ScanningSDCardMp3() {

        }

        /**
         * 返回list文件夹中的MP3
         *
         * @param dbMusicList 数据库当中保存的音乐
         * @return 文件
         */
        public List<Music> getMp3List(List<Music> dbMusicList) {
            if (MEDIA_PATH != null) {
                File home = new File(MEDIA_PATH);
                if (home.exists()) {
                    File[] listFiles = home.listFiles();
                    if (listFiles != null && listFiles.length > 0) {
                        for (int i = 0; i < listFiles.length; i++) {
                            File fileObj = listFiles[i];
                            if (mScanningMusicListener != null) {
                                // A root entry reports progress here and again inside
                                // scanDirectory or addSongToList.
                                mScanningMusicListener.scanningProgress(i, listFiles.length, fileObj.getAbsolutePath());
                            }
                            if (fileObj.isDirectory()) {
                                scanDirectory(i, listFiles.length, fileObj, dbMusicList);
                            } else {
                                addSongToList(i, listFiles.length, fileObj, dbMusicList);
                            }
                        }
                    }
                }

            }
            return songsList;
        }

        /**
         * 递归
         *
         * @param curDirIndex  当前遍历路径索引
         * @param rootFileCount 根目录文件总数
         * @param directory    路径
         * @param dbMusicList  数据库当中保存的音乐
         */
        private void scanDirectory(int curDirIndex, int rootFileCount, File directory, List<Music> dbMusicList) {
            if (directory != null) {
                if (mScanningMusicListener != null) {
                    mScanningMusicListener.scanningProgress(curDirIndex, rootFileCount, directory.getAbsolutePath());
                }
                File[] listFiles = directory.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    for (File fileObj : listFiles) {
                        if (fileObj.isDirectory()) {
                            // Nested folders keep the root entry's index, so all files under one
                            // root folder report the same progress position.
                            scanDirectory(curDirIndex, rootFileCount, fileObj, dbMusicList);
                        } else {
                            addSongToList(curDirIndex, rootFileCount, fileObj, dbMusicList);
                        }
                    }
                }
            }

        }

        /**
         * 获取音乐信息
         *
         * @param curDirIndex  当前遍历路径索引
         * @param rootFileCount 根目录文件总数
         * @param song         歌曲
         * @param dbMusicList  数据库当中保存的音乐
         */
        private void addSongToList(int curDirIndex, int rootFileCount, File song, List<Music> dbMusicList) {
            if (mScanningMusicListener != null) {
                mScanningMusicListener.scanningProgress(curDirIndex, rootFileCount, song.getAbsolutePath());
            }
            // Non-mp3 files still reported progress above but add nothing.
            if (song.getName().endsWith(mp3Patterns[0]) || song.getName().endsWith(mp3Patterns[1])) {
                Music music = null;
                try {
                    MP3Info mp3Info = new MP3Info(song.getAbsolutePath());
                    music = mp3Info.getMp3Info();
                    if (null == music) {
                        return;
                    }
                    music.setOssaddr(song.getAbsolutePath());
                    // Tracks whose time is below 60 * 1000 = 60,000 are dropped, e.g. a value of
                    // 45,000 is rejected.
                    if (music.getMp3Time() < 60 * 1000) {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (music != null) {
                    int indexMusic = 0;
                    // Each song goes to the front, so the final list is in reverse traversal
                    // order.
                    songsList.add(indexMusic, music);
                    int dbMusicSize = dbMusicList.size();
                    // Linear search of the stored list for each file; a path match swaps in the
                    // database record, keeping whatever was stored for it.
                    for (int i = 0; i < dbMusicSize; i++) {
                        Music dbMusic = dbMusicList.get(i);
                        if (music.getOssaddr().equals(dbMusic.getOssaddr())) {
                            songsList.remove(indexMusic);
                            songsList.add(indexMusic, dbMusic);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding; other code reaches the service through the application object.
        return null;
    }
}
