/*
 * Stores song metadata and analysis data in a single SQLite table, with each Music object mapped
 * to one row and looked up by its file path. getLocalMusicDB hands out one shared instance, and
 * every public operation locks the same static object used to build that instance, so reads and
 * writes run one at a time. Writes go through getContentValues, which flattens list fields into
 * comma-joined text. Reads go through getMusicByCursor, which splits that text back and parses
 * numeric columns, falling back to zero. Queries by emotion tag filter on the rc_main column and
 * remember the last tag asked for.
 */
package com.beldetra.music.musictag.musicdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.beldetra.music.entitys.Music;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalMusicDB extends SQLiteOpenHelper implements ILocalMusicDB {
    /**
     * ALL turns filtering off; every other constant is matched by its name against the rc_main
     * column.
     */
    public enum MusicEmoTag {
        ALL, K, D, C, Y, M, W, T
    }

    public final static String EMO_RC_MAIN = "rc_main";
    public final static String EMO_RC_MINOR = "rc_minor";
    public final static String EMO_BASE_DVALUE = "base_dvalue";
    public final static String EMO_BASE_TYPE = "base_type";

    public final static String ALBUM = "Album";
    public final static String COMPOSER = "Composer";
    public final static String SINGER = "Singer";

    public final static String MP3_TITLE = "mp3_title";
    public final static String TIME_LEN = "time_len";
    public final static String MP3_FILE_PATH = "mp3_file_path";
    public final static String MP3_FORMAT = "mp3_format";
    public final static String MP3_HZ = "mp3_hz";
    public final static String MP3_SP = "mp3_sp";
    public final static String MP3_JZ = "mp3_jz";
    public final static String MP3_ST = "mp3_st";
    public final static String MP3_AVG_HZ = "mp3_avg_hz";
    public final static String MP3_AVG_SP = "mp3_avg_sp";
    public final static String MP3_AVG_JZ = "mp3_avg_jz";
    public final static String MP3_AVG_ST = "mp3_avg_st";


    public static final String DATABASE_NAME = "localMusic.db";
    public static final String TABLE_NAME = "localMusic";

    /**
     * volatile lets the unlocked first check in getLocalMusicDB see a fully built instance.
     */
    private static volatile LocalMusicDB sLocalMusicDB = null;
    /**
     * Guards both singleton creation and every database operation below, so all of them are
     * serialized on one lock.
     */
    private static final Object LOC_OBJ = new Object();

    /**
     * Stays null until getLocalMusicByEmoCode first runs; because the instance is shared, every
     * caller sees the same value.
     */
    private MusicEmoTag mMusicEmoTag = null;

    public LocalMusicDB(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Double-checked locking: only the first caller's context is used and later contexts are
     * ignored. Version 1 is passed, so onUpgrade runs only when this number is raised.
     */
    public static ILocalMusicDB getLocalMusicDB(Context context) {
        if (sLocalMusicDB == null) {
            synchronized (LOC_OBJ) {
                if (sLocalMusicDB == null) {
                    sLocalMusicDB = new LocalMusicDB(context, DATABASE_NAME,
                            null, 1);
                }
            }
        }
        return sLocalMusicDB;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key or unique constraint, so a repeated insert adds a second
        // row with the same path; updates and isExist match on mp3_file_path. Every column is
        // text, so numbers such as time_len are parsed back when read.
        String sqlString = "create table if not exists " + TABLE_NAME
                + " ("
                + ALBUM + " varchar(100),"
                + COMPOSER + " varchar(100),"
                + SINGER + " varchar(100),"
                + MP3_TITLE + " varchar(100),"
                + MP3_FILE_PATH + " varchar(500),"
                + MP3_FORMAT + " varchar(100),"
                + MP3_HZ + " text,"
                + MP3_SP + " text,"
                + MP3_JZ + " text,"
                + MP3_ST + " text,"
                + MP3_AVG_HZ + " varchar(50),"
                + MP3_AVG_SP + " varchar(50),"
                + MP3_AVG_JZ + " varchar(50),"
                + MP3_AVG_ST + " varchar(50),"

                + EMO_RC_MAIN + " varchar(500),"
                + EMO_RC_MINOR + " varchar(500),"
                + EMO_BASE_DVALUE + " varchar(500),"
                + EMO_BASE_TYPE + " varchar(500),"
                + TIME_LEN + " varchar(100)"
                + ")";

        db.execSQL(sqlString);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops and recreates the table, so all stored music is lost on upgrade
        // rather than migrated. The helper is still opening, so the given db is used.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Null or empty lists leave their column out: an insert then stores NULL, while an update
     * keeps that column's previous value.
     */
    private ContentValues getContentValues(Music music) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ALBUM, music.getAlbum());
        contentValues.put(COMPOSER, music.getComposer());
        contentValues.put(SINGER, music.getSinger());
        contentValues.put(MP3_TITLE, music.getName());
        contentValues.put(TIME_LEN, music.getMp3Time());
        contentValues.put(MP3_FILE_PATH, music.getOssaddr());
        contentValues.put(MP3_FORMAT, music.getFormat());

        if (music.getMp3_hz() != null && music.getMp3_hz().size() > 0) {
            // toString plus stripping brackets and spaces turns [12, 7, 30] into "12,7,30", the
            // form getMusicByCursor splits on commas. Spaces inside an element are removed too.
            String mp3_hz = music.getMp3_hz().toString().replace("[", "").replace("]", "").replace(" ", "");
            contentValues.put(MP3_HZ, mp3_hz);
        }
        if (music.getMp3_sp() != null && music.getMp3_sp().size() > 0) {
            String mp3_sp = music.getMp3_sp().toString().replace("[", "").replace("]", "").replace(" ", "");
            contentValues.put(MP3_SP, mp3_sp);
        }
        if (music.getMp3_jz() != null && music.getMp3_jz().size() > 0) {
            String mp3_jz = music.getMp3_jz().toString().replace("[", "").replace("]", "").replace(" ", "");
            contentValues.put(MP3_JZ, mp3_jz);
        }
        if (music.getMp3_st() != null && music.getMp3_st().size() > 0) {
            String mp3_st = music.getMp3_st().toString().replace("[", "").replace("]", "").replace(" ", "");
            contentValues.put(MP3_ST, mp3_st);
        }

        contentValues.put(MP3_AVG_HZ, music.get_avg_hz());
        contentValues.put(MP3_AVG_SP, music.get_avg_sp());
        contentValues.put(MP3_AVG_JZ, music.get_avg_jz());
        contentValues.put(MP3_AVG_ST, music.get_avg_st());

        contentValues.put(EMO_RC_MAIN, music.getRc_main());
        contentValues.put(EMO_RC_MINOR, music.getRc_minor());
        contentValues.put(EMO_BASE_DVALUE, music.getBase_dvalue());
        contentValues.put(EMO_BASE_TYPE, music.getBase_type());
        return contentValues;
    }

    private void insertLocalMusic(SQLiteDatabase db, Music music) {
        // SQLiteDatabase.insert returns -1 on error rather than throwing, and that result is
        // discarded here.
        db.insert(TABLE_NAME, null, getContentValues(music));
    }

    private void updateLocalMusic(SQLiteDatabase db, Music music) {
        // Every row whose path equals the song's path is overwritten. If no row matches, nothing
        // is written and no insert follows.
        db.update(TABLE_NAME, getContentValues(music), MP3_FILE_PATH + "=?", new String[]{music.getOssaddr()});
    }

    @Override
    public void insertLocalMusic(Music music) {
        synchronized (LOC_OBJ) {
            insertLocalMusic(getWritableDatabase(), music);
        }
    }

    @Override
    public void insertLocalMusicList(List<Music> musics) {
        synchronized (LOC_OBJ) {
            SQLiteDatabase db = getWritableDatabase();
            // One transaction makes the batch all-or-nothing: if any step throws, endTransaction
            // runs without setTransactionSuccessful and every insert in the batch is rolled back.
            db.beginTransaction();
            try {
                for (int i = 0; i < musics.size(); i++) {
                    insertLocalMusic(db, musics.get(i));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    @Override
    public Music isExist(Music music) {
        synchronized (LOC_OBJ) {
            SQLiteDatabase db = getWritableDatabase();
            String sqlString = "select * from " + TABLE_NAME + " where " + MP3_FILE_PATH + "=?";
            Cursor cursor = db.rawQuery(sqlString, new String[]{music.getOssaddr()});
            Music resultMusic = null;

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        resultMusic = getMusicByCursor(cursor);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            return resultMusic;
        }
    }

    @Override
    public void updateLocalMusic(Music music) {
        synchronized (LOC_OBJ) {
            updateLocalMusic(getWritableDatabase(), music);
        }
    }

    private Cursor getLocalMusicCursorByEmoCode(MusicEmoTag musicEmoTag) {
        // The enum name becomes the filter value, so tag T yields where rc_main='T'.
        String sqlString = "select * from " + TABLE_NAME
                + " where " + EMO_RC_MAIN + "='" + musicEmoTag.name().toUpperCase() + "'";
        // ALL swaps in the unfiltered query built here instead.
        if (musicEmoTag.equals(MusicEmoTag.ALL)) {
            sqlString = "select * from " + TABLE_NAME;
        }
        SQLiteDatabase db = getReadableDatabase();
        // The caller owns the returned cursor and must close it; each public caller does so before
        // leaving the lock.
        return db.rawQuery(sqlString, null);
    }

    /**
     * Reads only the row the cursor currently points at and does not move the cursor.
     */
    private Music getMusicByCursor(Cursor cursor) {
        Music music = new Music();
        music.setAlbum(getColumnString(cursor, ALBUM));
        music.setComposer(getColumnString(cursor, COMPOSER));
        music.setSinger(getColumnString(cursor, SINGER));
        music.setName(getColumnString(cursor, MP3_TITLE));
        music.setMp3Time(getColumnLong(cursor, TIME_LEN));
        music.setOssaddr(getColumnString(cursor, MP3_FILE_PATH));
        music.setFormat(getColumnString(cursor, MP3_FORMAT));

        String mp3_hz = getColumnString(cursor, MP3_HZ);
        if (!TextUtils.isEmpty(mp3_hz)) {
            // Arrays.asList gives a fixed-size list backed by the split array, so "12,7,30"
            // becomes ["12","7","30"], and adding to or removing from it later throws
            // UnsupportedOperationException.
            music.setMp3Hz(Arrays.asList(mp3_hz.split(",")));

        }
        String mp3_sp = getColumnString(cursor, MP3_SP);
        if (!TextUtils.isEmpty(mp3_sp)) {
            music.setMp3Sp(Arrays.asList(mp3_sp.split(",")));
        }
        String mp3_jz = getColumnString(cursor, MP3_JZ);
        if (!TextUtils.isEmpty(mp3_jz)) {
            music.setMp3Jz(Arrays.asList(mp3_jz.split(",")));
        }
        String mp3_st = getColumnString(cursor, MP3_ST);
        if (!TextUtils.isEmpty(mp3_st)) {
            music.setMp3St(Arrays.asList(mp3_st.split(",")));
        }
        // Averages are parsed as integers, so text such as "3.5" or a NULL column fails to parse
        // and becomes 0.
        music.avg_hz = getColumnInt(cursor, MP3_AVG_HZ);
        music.avg_sp = getColumnInt(cursor, MP3_AVG_SP);
        music.avg_jz = getColumnInt(cursor, MP3_AVG_JZ);
        music.avg_st = getColumnInt(cursor, MP3_AVG_ST);

        music.setRc_main(getColumnString(cursor, EMO_RC_MAIN));
        music.setRc_minor(getColumnString(cursor, EMO_RC_MINOR));
        music.setBase_dvalue(getColumnString(cursor, EMO_BASE_DVALUE));
        music.setBase_type(getColumnString(cursor, EMO_BASE_TYPE));
        return music;
    }

    @Override
    public int getLocalMusicCountByEmoCode(MusicEmoTag musicEmoTag) {
        synchronized (LOC_OBJ) {
            Cursor cursor = getLocalMusicCursorByEmoCode(musicEmoTag);
            int count = 0;
            if (cursor != null && cursor.getCount() > 0) {
                count = cursor.getCount();
            }
            cursor.close();
            return count;
        }
    }

    @Override
    public List<Music> getLocalMusicByEmoCode(MusicEmoTag musicEmoTag) {
        synchronized (LOC_OBJ) {
            // Remembers the last tag queried so getmMusicEmoTag can report it.
            mMusicEmoTag = musicEmoTag;
            List<Music> musics = new ArrayList<Music>();
            Cursor cursor = getLocalMusicCursorByEmoCode(musicEmoTag);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Music music = getMusicByCursor(cursor);
                        musics.add(music);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            return musics;
        }
    }

    @Override
    public List<Music> getLocalMusic() {
        synchronized (LOC_OBJ) {
            List<Music> musics = new ArrayList<Music>();
            // Reentrant call: the nested synchronized on LOC_OBJ is already held by this thread,
            // so it does not block. Services list all songs here; the tag a screen picked stays.
            MusicEmoTag musicEmoTag = mMusicEmoTag;
            musics.addAll(getLocalMusicByEmoCode(MusicEmoTag.ALL));
            // Needed because the nested call above has just overwritten the field with ALL.
            mMusicEmoTag = musicEmoTag;
            return musics;
        }
    }

    @Override
    public void dropTable() {
        synchronized (LOC_OBJ) {
            // Dropping and recreating removes all rows in one step, and the table exists again on
            // return, so later queries do not fail.
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public boolean isEmpty() {
        // Returns true both when the cursor is null and when it has zero rows.
        synchronized (LOC_OBJ) {
            String sqlString = "select * from " + TABLE_NAME;
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(sqlString, null);
            boolean result = true;
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
            cursor.close();
            return result;
        }
    }

    private String getColumnString(Cursor cursor, String column) {
        // getColumnIndex returns -1 when the column is absent, and a NULL value comes back as
        // null.
        return cursor.getString(cursor.getColumnIndex(column));
    }

    /**
     * Parses the stored text, so "215000" becomes 215000, while NULL or "" throws inside and
     * yields 0 after a printed stack trace.
     */
    private Long getColumnLong(Cursor cursor, String column) {
        Long longLong;
        try {
            longLong = new Long((cursor.getString(cursor.getColumnIndex(column))));
        } catch (Exception e1) {
            longLong = 0l;
            e1.printStackTrace();
        }
        return longLong;
    }

    /**
     * Same fallback as getColumnLong, but producing an Integer.
     */
    private Integer getColumnInt(Cursor cursor, String column) {
        Integer intInt;
        try {
            intInt = new Integer((cursor.getString(cursor.getColumnIndex(column))));
        } catch (Exception e1) {
            intInt = 0;
            e1.printStackTrace();
        }
        return intInt;
    }

    @Override
    public MusicEmoTag getmMusicEmoTag() {
        // Reports the tag from the last direct getLocalMusicByEmoCode call, since getLocalMusic
        // puts the previous value back; null if there was none.
        return mMusicEmoTag;
    }
}
