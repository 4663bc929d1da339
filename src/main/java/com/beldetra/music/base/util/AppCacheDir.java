/*
 * Defines an app folder under external storage with Music, Favorite and Image subfolders, and
 * creates them on demand. mkAppCacheDir calls mkAppCacheSecondary for each subfolder, and each of
 * those calls first ensures the root through initAppCacheRoot. Results are reported as booleans,
 * and failure raises no exception.
 */
package com.beldetra.music.base.util;

import android.os.Environment;

import java.io.File;

public class AppCacheDir {
	//应用根路径
    public static final String APP_CACHE_ROOT = Environment.getExternalStorageDirectory() + "/SirenMusic";

    //二级目录
    private static final String APP_MUSIC_CACHE_DIR_NAME = "Music";
    public static final String APP_MUSIC_FAVORITE_DIR_NAME = "Favorite";
    public static final String APP_MUSIC_IMAGE_DIR_NAME = "Image";
    
    //绝对路径
    public static final String APP_MUSIC_CACHE_DIR_PATH = APP_CACHE_ROOT + "/" + APP_MUSIC_CACHE_DIR_NAME;
    /**
     * Paths are built by string concatenation, for example <external storage
     * root>/SirenMusic/Favorite.
     */
    public static final String APP_MUSIC_FAVORITE_DIR_PATH = APP_CACHE_ROOT + "/" + APP_MUSIC_FAVORITE_DIR_NAME;
    public static final String APP_MUSIC_IMAGE_DIR_PATH = APP_CACHE_ROOT + "/" + APP_MUSIC_IMAGE_DIR_NAME;

    /**
     * 创建应用根目录
     */
    public static boolean initAppCacheRoot(){
        File rootFlie = new File(APP_CACHE_ROOT + "/");
        if(!rootFlie.exists()){
            // mkdirs also creates missing parent folders and returns false if creation fails.
            return rootFlie.mkdirs();
        }else{
            return true;
        }
    }

    /**
     * 为应用创建二级目录
     */
    public static boolean mkAppCacheSecondary(String dirName){
        boolean success = true;
        if(initAppCacheRoot()){
            File secondaryDir = new File(APP_CACHE_ROOT + "/",dirName);
            if(!secondaryDir.exists()){
                success = secondaryDir.mkdirs();
            }else{
                success = true;
            }
        }
        return success;
    }

    /**
     * 应用存储路径
     */
    public static void mkAppCacheDir(){
        // Each call re-checks the root before making its own subfolder.
        mkAppCacheSecondary(APP_MUSIC_CACHE_DIR_NAME);
        mkAppCacheSecondary(APP_MUSIC_FAVORITE_DIR_NAME);
        mkAppCacheSecondary(APP_MUSIC_IMAGE_DIR_NAME);
    }
}
