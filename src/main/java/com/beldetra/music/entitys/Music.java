/*
 * Extends MusicData with the data for one track: a cover bitmap with compressed JPEG bytes, a
 * RequestHandle, format, album and composer strings, a fav_id stored by MusicDao, and four value
 * lists mp3_hz, mp3_sp, mp3_st and mp3_jz. Each list takes typed numbers from its add method and
 * strings from its set method into the same ArrayList<Object>. The get_avg methods average a list
 * through toString and Double.valueOf, and the getMp3 string methods join it with commas.
 * Conversion to and from MusicData goes through the inherited musicData1ToMusicData2, with the
 * source first and the target second.
 */
package com.beldetra.music.entitys;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.beldetra.remind.libaray.entitys.MusicData;
import com.loopj.android.http.RequestHandle;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Music extends MusicData
{
  private Bitmap bitmap;
  private RequestHandle requestHandle;
  private boolean isBackTest = false;
  private String format = "";
  private String album = "";
  private String composer = "";
  /**
   * These lists are public and can hold a mix of Integer, Double, Float and String values.
   */
  public ArrayList<Object> mp3_hz = null;
  public ArrayList<Object> mp3_sp = null;
  public ArrayList<Object> mp3_st = null;
  public ArrayList<Object> mp3_jz = null;
  public int avg_jz = 0;
  public int avg_st = 0;
  public int avg_hz = 0;
  public int avg_sp = 0;

  private String rc_main;
  private String rc_minor;
  private String base_type;
  private String base_dvalue;
  private int onlyCode;
  private String fav_id;

  /**
   * A null musicData skips copying; the four lists and averages are reset after any copy, so they
   * always start empty and zero.
   */
  public Music(MusicData musicData)
  {
    if (musicData != null)
    {
      musicData1ToMusicData2(musicData, this);
    }

    mp3_hz = new ArrayList<Object>();
    mp3_sp = new ArrayList<Object>();
    mp3_st = new ArrayList<Object>();
    mp3_jz = new ArrayList<Object>();
    avg_jz = 0;
    avg_st = 0;
    avg_hz = 0;
    avg_sp = 0;
  }

  public Music()
  {
    this(null);
  }

  /**
   * Builds a fresh MusicData by passing this object as the source to musicData1ToMusicData2.
   */
  public MusicData getMusicData()
  {
    MusicData mp3 = new MusicData();
    musicData1ToMusicData2(this, mp3);
    return mp3;
  }

  public Bitmap getBitmap()
  {
    return bitmap;
  }

  public void setBitmap(Bitmap bitmap)
  {
    this.bitmap = bitmap;
    // A null bitmap stores no bytes, so any bytes set earlier stay as they were.
    if (bitmap != null)
    {
      int options = 100;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] bytes;
      // JPEG quality goes 100, 90, 80 and so on until the result is at most 102400 bytes, for
      // example a 250 KB image at 100 might fit at 70; past quality 0 the last result is kept.
      do
      {
        baos.reset();// 重置baos即清空baos
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        bytes = baos.toByteArray();
        options -= 10;// 每次都减少10
      } while (bytes.length > 100 * 1024 && options >= 0);
      // The last compressed array is kept even if it is still over 100 KB.
      setBitmapBytes(bytes);
    }
  }

  public RequestHandle getRequestHandle()
  {
    return requestHandle;
  }

  public void setRequestHandle(RequestHandle requestHandle)
  {
    this.requestHandle = requestHandle;
  }

  public boolean isBackTest()
  {
    return isBackTest;
  }

  public void setIsBackTest(boolean isBackTest)
  {
    this.isBackTest = isBackTest;
  }

  /**
   * Appends one value to mp3_jz.
   */
  public void addMp3Jz(int jz)
  {
    mp3_jz.add(jz);
  }

  /**
   * Appends the strings instead of replacing the list; they must be numeric for get_avg_jz, or
   * Double.valueOf throws NumberFormatException.
   */
  public void setMp3Jz(List<String> Mp3_jz)
  {
    mp3_jz.addAll(Mp3_jz);
  }

  public void addMp3Hz(double hz)
  {
    mp3_hz.add(hz);
  }

  public void setMp3Hz(List<String> Mp3_hz)
  {
    mp3_hz.addAll(Mp3_hz);
  }

  public void addMp3St(int st)
  {
    mp3_st.add(st);
  }

  public void setMp3St(List<String> Mp3_st)
  {
    mp3_st.addAll(Mp3_st);
  }

  public void addMp3Sp(float sp)
  {
    mp3_sp.add(sp);
  }

  public void setMp3Sp(List<String> Mp3_sp)
  {
    mp3_sp.addAll(Mp3_sp);
  }

  /**
   * An empty list returns 0 without writing avg_jz.
   */
  public int get_avg_jz()
  {
    int mp3_jz_strlen = mp3_jz.size();
    if (mp3_jz_strlen == 0)
    {
      return 0;
    }
    // The sum starts from zero and keeps fractions, for example 1.5 and 2.5 give 4/2 = 2.
    double take_jz = 0;
    for (int i = 0; i < mp3_jz_strlen; i++)
    {
      take_jz += Double.valueOf(mp3_jz.get(i).toString());
    }
    // The int cast truncates the average, and the result stays stored in avg_jz.
    avg_jz = (int)(take_jz / mp3_jz_strlen);
    return avg_jz;
  }

  /**
   * Same averaging as get_avg_jz: for example, values 3 and "4" sum to 7.0, average 3.5 and return
   * 3.
   */
  public int get_avg_st()
  {
    int mp3_st_strlen = mp3_st.size();
    if (mp3_st_strlen == 0)
    {
      return 0;
    }
    double take_st = 0;
    for (int i = 0; i < mp3_st_strlen; i++)
    {
      take_st += Double.valueOf(mp3_st.get(i).toString());
    }
    avg_st = (int)(take_st / mp3_st_strlen);
    return avg_st;
  }

  /**
   * Same truncated average over mp3_hz, for example 440.0 and 441.5 give 440.
   */
  public int get_avg_hz()
  {
    int mp3_hz_strlen = mp3_hz.size();
    if (mp3_hz_strlen == 0)
    {
      return 0;
    }
    double take_hz = 0;
    for (int i = 0; i < mp3_hz_strlen; i++)
    {
      take_hz += Double.valueOf(mp3_hz.get(i).toString());
    }
    avg_hz = (int)(take_hz / mp3_hz_strlen);
    return avg_hz;
  }

  /**
   * Same truncated average over mp3_sp; an empty list returns 0 and leaves avg_sp unchanged.
   */
  public int get_avg_sp()
  {
    int mp3_sp_strlen = mp3_sp.size();
    if (mp3_sp_strlen == 0)
    {
      return 0;
    }
    double take_sp = 0;
    for (int i = 0; i < mp3_sp_strlen; i++)
    {
      take_sp += Double.valueOf(mp3_sp.get(i).toString());
    }
    avg_sp = (int)(take_sp / mp3_sp_strlen);
    return avg_sp;
  }

  public String getFormat()
  {
    return format;
  }

  public void setFormat(String format)
  {
    this.format = format;
  }

  public String getAlbum()
  {
    return album;
  }

  public void setAlbum(String album)
  {
    this.album = album;
  }

  public String getComposer()
  {
    return composer;
  }

  public void setComposer(String composer)
  {
    this.composer = composer;
  }

  public ArrayList<Object> getMp3_hz()
  {
    return mp3_hz;
  }

  /**
   * Removes the brackets from the list's text, for example [1.0, 2.5] becomes "1.0, 2.5"; a null
   * or empty list gives an empty string.
   */
  public String getMp3Hz()
  {
    String str_hz = "";
    if (getMp3_hz() != null && getMp3_hz().size() > 0)
      str_hz = getMp3_hz().toString().replace("[", "").replace("]", "");
    return str_hz;
  }

  public ArrayList<Object> getMp3_sp()
  {
    return mp3_sp;
  }

  /**
   * Same bracket stripping as getMp3Hz, applied to mp3_sp.
   */
  public String getMp3Sp()
  {
    String str_sp = "";
    if (getMp3_sp() != null && getMp3_sp().size() > 0)
      str_sp = getMp3_sp().toString().replace("[", "").replace("]", "");
    return str_sp;
  }

  public ArrayList<Object> getMp3_jz()
  {
    return mp3_jz;
  }

  /**
   * Same bracket stripping as getMp3Hz, applied to mp3_jz.
   */
  public String getMp3Jz()
  {
    String str_jz = "";
    if (getMp3_jz() != null && getMp3_jz().size() > 0)
      str_jz = getMp3_jz().toString().replace("[", "").replace("]", "");
    return str_jz;
  }

  public ArrayList<Object> getMp3_st()
  {
    return mp3_st;
  }

  /**
   * Same bracket stripping as getMp3Hz, applied to mp3_st.
   */
  public String getMp3St()
  {
    String str_st = "";
    if (getMp3_st() != null && getMp3_st().size() > 0)
      str_st = getMp3_st().toString().replace("[", "").replace("]", "");
    return str_st;
  }

  public String getRc_main()
  {
    return rc_main;
  }

  public void setRc_main(String rc_main)
  {
    this.rc_main = rc_main;
  }

  public String getRc_minor()
  {
    return rc_minor;
  }

  public void setRc_minor(String rc_minor)
  {
    this.rc_minor = rc_minor;
  }

  public String getBase_dvalue()
  {
    return base_dvalue;
  }

  public void setBase_dvalue(String base_dvalue)
  {
    this.base_dvalue = base_dvalue;
  }

  public String getBase_type()
  {
    return base_type;
  }

  public void setBase_type(String base_type)
  {
    this.base_type = base_type;
  }

  /**
   * Computed on each call as the hash of the url, or of the ossaddr when the url is null or empty,
   * so two objects with the same url give the same code.
   */
  public int getOnlyCode()
  {
    int only;
    if (TextUtils.isEmpty(getUrl()))
    {
      only = getOssaddr().hashCode();
    }
    else
    {
      only = getUrl().hashCode();
    }
    return only;
  }

  public void setOnlyCode(int onlyCode)
  {
    this.onlyCode = onlyCode;
  }

  /**
   * MusicDao writes this value to the favId column, binding NULL when it is null.
   */
  public String getFav_id()
  {
    return fav_id;
  }

  public void setFav_id(String fav_id)
  {
    this.fav_id = fav_id;
  }

}
