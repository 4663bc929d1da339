/*
 * Declares the operations for a local store of Music records: reading them all or by emotion tag,
 * counting them per tag, inserting one or a list, updating, checking for an existing entry, and
 * dropping the table.
 */
package com.beldetra.music.musictag.musicdb;

import com.beldetra.music.entitys.Music;

import java.util.List;

public interface ILocalMusicDB {

    /**
     * 获取本地音乐列表
     */
    public List<Music> getLocalMusic();

    /**
     * 方法描述：根据情绪码获取本地音乐
     */
    public List<Music> getLocalMusicByEmoCode(LocalMusicDB.MusicEmoTag emoTag);

    public LocalMusicDB.MusicEmoTag getmMusicEmoTag();

    public void insertLocalMusic(Music music);

    public void updateLocalMusic(Music music);

    public void insertLocalMusicList(List<Music> musicList);

    /*
    判断数据库里是否已经包含本地音乐
     */
    public Music isExist(Music music);

    public boolean isEmpty();

    public int getLocalMusicCountByEmoCode(LocalMusicDB.MusicEmoTag emoTag);

    public void dropTable();


}
