/*
 * Stores and reads Music rows in the local music table through one shared DBOpenHelper. Every
 * public method opens the database, runs its statements and closes it again before returning, so
 * calls share no open connection. Batch inserts and deletes each run inside one transaction, so a
 * failure leaves none of that batch applied; insertMusic and delete wrap a single item into those
 * batch methods. Reads map columns by position back into Music objects, and queryAllMusic returns
 * the newest rows first.
 */
package com.beldetra.music.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.beldetra.music.entitys.Music;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 音乐本地数据库类
 */
public class MusicDao
{
  private DBOpenHelper mDBOpenHelper;

  private MusicDao(Context context)
  {
    mDBOpenHelper = new DBOpenHelper(context);
  }

  /**
   * Returns the one shared instance; the Context of the first call builds the helper, and contexts
   * passed in later calls are ignored.
   */
  public static MusicDao getInstance(Context context)
  {
    return MusicDaoHolder.getInstance(context);
  }

  private static class MusicDaoHolder
  {
    private static MusicDao INSTANCE = null;

    private static MusicDao getInstance(Context context)
    {
      if (INSTANCE == null)
      {
        INSTANCE = new MusicDao(context);
      }

      return INSTANCE;
    }
  }

  public void insertMusic(Music music)
  {
    // A Music without a music id is dropped silently and nothing is written.
    if (music.getMusic_id() != null)
    {
      List<Music> addMusics = new ArrayList<>();
      addMusics.add(music);
      insertMusics(addMusics);
    }
  }

  public void insertMusics(List<Music> musics)
  {
    SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
    db.beginTransaction();
    try
    {
      // Seven positional values in table column order: _id, musicId, favId, url, name, singer,
      // time.
      String sql = "insert into music values(?,?,?,?,?,?,?)";
      SQLiteStatement sqLiteStatement = db.compileStatement(sql);
      for (Music music : musics)
      {
        // Clearing first keeps a previous row's bound values from carrying over into this row.
        sqLiteStatement.clearBindings();
        // A null _id lets AUTOINCREMENT assign the next row id.
        sqLiteStatement.bindNull(1);
        sqLiteStatement.bindString(2, music.getMusic_id());
        if (music.getFav_id() != null)
        {
          sqLiteStatement.bindString(3, music.getFav_id());
        }
        else
        {
          sqLiteStatement.bindNull(3);
        }
        sqLiteStatement.bindString(4, music.getUrl());
        sqLiteStatement.bindString(5, music.getName());
        sqLiteStatement.bindString(6, music.getSinger());
        // The duration is stored as decimal text, for example 215000 becomes "215000", and
        // queryAllMusic parses it back with Long.parseLong.
        sqLiteStatement.bindString(7, Long.toString(music.getMp3Time()));
        sqLiteStatement.execute();
      }
      sqLiteStatement.close();
      // Reached only when every row executed; after an SQLException, endTransaction rolls back the
      // whole batch and the error is only printed.
      db.setTransactionSuccessful();

    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    finally
    {
      db.endTransaction();
      db.close();
    }
  }

  /**
   * Sets favId on every row whose musicId equals id, including duplicate rows, since inserts do
   * not check for an existing id.
   */
  public void update(String id, String favId)
  {
    SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
    db.execSQL("update music set favId=? where musicId=?", new String[]
    { favId, id });
    db.close();
  }

  public void clear()
  {
    SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
    db.beginTransaction();
    try
    {
      db.execSQL("delete from music");
      // Resetting the AUTOINCREMENT counter makes the next inserted row get _id 1 again; both
      // statements commit or roll back together.
      db.execSQL("update sqlite_sequence set seq=0 where name='music'");
      db.setTransactionSuccessful();
    }
    catch (SQLiteException e)
    {
      e.printStackTrace();
    }
    finally
    {
      db.endTransaction();
      db.close();
    }
  }

  /**
   * Deletes the rows matching each non-null music id in one transaction; returns false only when
   * an SQLiteException rolls the batch back, and true for an empty list or for ids that match no
   * row.
   */
  public boolean deleteMusics(List<Music> musics)
  {
    SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
    String sql = "delete from music where musicId=?";
    db.beginTransaction();
    boolean isSuccess = true;
    try
    {
      for (Music music : musics)
      {
        if (music.getMusic_id() != null)
        {
          db.execSQL(sql, new String[]
          { music.getMusic_id() });
        }
      }
      db.setTransactionSuccessful();
    }
    catch (SQLiteException e)
    {
      isSuccess = false;
      e.printStackTrace();
    }
    finally
    {
      db.endTransaction();
      db.close();
    }
    return isSuccess;
  }

  public boolean delete(Music music)
  {
    List<Music> musics = new ArrayList<Music>();
    musics.add(music);
    return deleteMusics(musics);
  }

  public int getCount()
  {
    SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
    // Counts by fetching all rows and reading the cursor size; an empty table gives 0.
    Cursor cursor = db.rawQuery("select * from music", null);
    int count = 0;
    if (cursor != null)
    {
      count = cursor.getCount();
      cursor.close();
    }
    db.close();
    return count;
  }

  /**
   * Returns one musicId per row, so an id stored twice appears twice; an empty table gives an
   * empty list.
   */
  public List<String> queryMusicIds()
  {
    SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
    Cursor cursor = db.rawQuery("select musicId from music", null);
    List<String> ids = new LinkedList<String>();
    if (cursor != null)
    {
      while (cursor.moveToNext())
      {
        ids.add(cursor.getString(0));
      }
      cursor.close();
    }
    db.close();
    return ids;
  }

  // 根据musicId判断该音乐是否已存在
  public boolean queryMusicById(String musicId)
  {
    boolean isExist = false;
    // Null or whitespace-only ids return false without opening the database.
    if (musicId == null || "".equals(musicId.trim()))
    {
      return isExist;
    }
    SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
    Cursor cursor = db.rawQuery("select musicId from music where musicId=?", new String[]
    { musicId });
    if (cursor != null)
    {
      // True when one or more rows match; zero rows give false.
      if (cursor.getCount() > 0)
      {
        isExist = true;
      }
      cursor.close();
    }
    db.close();
    return isExist;
  }

  public ArrayList<Music> queryAllMusic()
  {
    ArrayList<Music> musics = new ArrayList<Music>();
    SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
    // Descending _id puts the most recently inserted row first.
    Cursor cursor = db.rawQuery("select * from music order by _id desc", null);
    if (cursor != null)
    {
      while (cursor.moveToNext())
      {
        Music music = new Music();
        music.setMusic_id(cursor.getString(1));
        // A null favId leaves fav_id at its default instead of setting it.
        if (cursor.getString(2) != null)
        {
          music.setFav_id(cursor.getString(2));
        }
        music.setUrl(cursor.getString(3));
        music.setName(cursor.getString(4));
        music.setSinger(cursor.getString(5));
        // Column 6 holds the decimal text written by insertMusics, parsed back to a long.
        music.setMp3Time(Long.parseLong(cursor.getString(6)));
        musics.add(music);
      }
      cursor.close();
    }
    db.close();
    return musics;
  }

}
