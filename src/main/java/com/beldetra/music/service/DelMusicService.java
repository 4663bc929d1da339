package com.beldetra.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.beldetra.music.base.util.AppCacheDir;

import java.io.File;

/**
 * Started at launch: deletes the downloaded songs of the music cache (favorites live in their
 * own folder and stay), then stops itself.
 */
public class DelMusicService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // listFiles gives null when the folder is missing or cannot be read, and then nothing is
        // deleted.
        File[] files = new File(AppCacheDir.APP_MUSIC_CACHE_DIR_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        stopSelf();
        // The service is not restarted after its process is killed; the next launch cleans again.
        return START_NOT_STICKY;
    }
}
