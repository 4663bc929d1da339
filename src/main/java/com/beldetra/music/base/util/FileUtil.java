/*
 * Resolves .jpg files in the app's image folder by base name, and offers folder cleanup and a
 * stream-based file copy. getFile returns null when external storage is not mounted, and otherwise
 * creates the folder if needed. deleteFiles deletes the folder's direct entries, and
 * copySingleFile overwrites its target.
 */
package com.beldetra.music.base.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	private static final String TAG = "TAG";
	private static final String ROOT_PAHT = AppCacheDir.APP_MUSIC_IMAGE_DIR_PATH;
	private static final String FILE_FORMAT = ".jpg";
	
	public static File getFile(String fileName){
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File ff = new File(ROOT_PAHT);
			if(!ff.exists()){
				Log.d(TAG, "mkdirs");
				ff.mkdirs();
			}
			// listFiles returns null on an I/O error or a non-directory, hence the check.
			File[] files = ff.listFiles();
			if(files != null){
				for(File f : files){
					if(f.getName().equals(fileName+FILE_FORMAT)){
						if(f.exists()){
							Log.d(TAG, "return-->name="+f.getName()+";exists="+f.exists());
							return f;
						}
					}
				}
			}
			// With no match, the returned File names a path that may not exist yet, so "cover"
			// maps to <image dir>/cover.jpg.
			return new File(ROOT_PAHT, fileName+FILE_FORMAT);
		} else {
			return null;
		}
	}
	
	public static void deleteFiles(){
		File file = new File(ROOT_PAHT);
		if(file.isDirectory()){
			Log.d(TAG, "deleteFiles");
			for(File f : file.listFiles()){
				f.delete();
			}
		}
	}
	
    /**
	 * 复制单个文件
	 *
	 * @param oldPath String 原文件路径
	 *
	 * @param newPath String 复制后路径
	 */
	public static void copySingleFile(String oldPath, String newPath) throws IOException { 
		File newfile =new File(newPath);

		// Creates or overwrites newPath. Both streams are closed, also when reading fails.
		try (FileOutputStream fs =new FileOutputStream(newfile);

		InputStream inStream =new FileInputStream(oldPath)) { //读入原文件
		
		// Copies in 4 KB chunks until read returns -1 at end of stream.
		byte[] b =new byte[1024 * 4];

		int length;
		
		while ( (length = inStream.read(b)) != -1){
			fs.write(b, 0, length);
		}
		
		fs.flush();
		
		inStream.close();
		
		fs.close();
		}
	}
}
