/*
 * Looks up a song's album-art file path from the MediaStore in two queries. The song id yields its
 * album_id, and that album's row yields ALBUM_ART. Returns null when no art value is found.
 */
package com.beldetra.music.base.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MusicUtil {
	public static String getAlbumArtUri(Context context,int songid){ 
        final String[] cursor_cols = new String[] { "album_id" }; 
        final String select = "_id = ?"; 
        final Uri uri = Uri.parse("content://media/external/audio/media/#"); 
         
        Cursor cursor = context.getContentResolver().query( 
                uri, 
                cursor_cols, 
                select, 
                new String[] { Integer.toString(songid) }, 
                null); 
         
        // Stays 0 when no song row matches, so the album query then runs with id 0.
        int albumid = 0; 
         
        if(cursor.getCount() > 0 && cursor.getColumnCount() > 0){ 
            cursor.moveToNext(); 
            albumid = cursor.getInt(0); 
        } 
         
        cursor.close(); 
         
        String album_art = null; 
         
        if(albumid<0){ 
            return null; 
        } 
         
        Uri albumUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albums/"), albumid); 

        cursor = context.getContentResolver().query( albumUri, 
                new String[] { MediaStore.Audio.Albums.ALBUM_ART}, 
                null, 
                null, 
                null); 

        // Reads the first row's single requested column; with no rows, album_art remains null.
        if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) { 
            cursor.moveToNext(); 
            album_art = cursor.getString(0); 
        } 
        cursor.close(); 
         
        return album_art; 
    }
}
