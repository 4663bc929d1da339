/*
 * Creates the SQLite file beldetra.db at schema version 1 with one music table; onUpgrade does
 * nothing, so raising VERSION leaves the existing table as it is.
 */
package com.beldetra.music.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper
{
  private final static String NAME = "beldetra.db";
  private final static int VERSION = 1;

  /**
   * 构造函数
   */
  public DBOpenHelper(Context context)
  {
    super(context, NAME, null, VERSION);
  }

  /**
   * 创建表的sql语句
   */
  public void onCreate(SQLiteDatabase db)
  {
    // Column order matters: MusicDao inserts by position and reads by index, so _id, musicId,
    // favId, url, name, singer, time must stay in this order.
    String sql = "create table if not exists music("
      + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "musicId text(64)," + "favId text(16)," + "url text(64),"
      + "name text(64)," + "singer text(64)," + "time text(32)" + ")";
    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
  }

}
