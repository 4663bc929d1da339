/*
 * Describes a track download from its own URL into the music cache directory. Three file paths
 * share one name taken from the URL's hash code, so the same URL always maps to the same files.
 * getTargetFile returns the .tmp path rather than the final .mp3 path.
 */
package com.beldetra.music.protocol.music;

import com.beldetra.music.base.util.AppCacheDir;
import com.beldetra.music.protocol.network.request.BaseHttpRequest;

import java.io.File;

public class DownloadMusicRequest extends BaseHttpRequest {
    private String musicUrl;
    private String mp3Path;
    private String mp3PathTmp;
    private String mp3FavoritePath;

    public DownloadMusicRequest(String musicUrl) {
        this.musicUrl = musicUrl;
        // For a hash code of -42 the name is 42.mp3. Math.abs leaves Integer.MIN_VALUE negative,
        // and a null URL throws here.
        this.mp3Path = AppCacheDir.APP_MUSIC_CACHE_DIR_PATH + "/" + Math.abs(musicUrl.hashCode()) + ".mp3";
        this.mp3PathTmp = AppCacheDir.APP_MUSIC_CACHE_DIR_PATH + "/" + Math.abs(musicUrl.hashCode()) + ".mp3" + ".tmp";
        this.mp3FavoritePath = AppCacheDir.APP_MUSIC_FAVORITE_DIR_PATH + "/" + Math.abs(musicUrl.hashCode()) +
                ".mp3";
    }

    @Override
    public String getAbsoluteUrl() {
        return this.musicUrl;
    }

    @Override
    public File getTargetFile() {
        return new File(this.mp3PathTmp);
    }

    public File getMp3File() {
        return new File(this.mp3Path);
    }

    public File getFavoriteFile() {
        return new File(this.mp3FavoritePath);
    }
}
