package com.beldetra.remind.libaray.entitys;

import java.io.Serializable;

/**
 * The part of a song that travels between phone and watch as serialized bytes. The server's
 * music JSON (music_id, name, singer, url) is read into it through the bean setters.
 */
public class MusicData implements Serializable {

    /**
     * Keep this unchanged: phone and watch read each other's bytes, and a different
     * serialVersionUID makes them unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Setter names follow the server's keys; for example, music_id is read through setMusic_id.
     */
    private String music_id;
    private String name;
    private String singer;
    private String genre;
    /** Address on the music server; empty for a local song. */
    private String url;
    /** Path of the local file, used when url is empty. */
    private String ossaddr;
    /** Length in milliseconds. */
    private long mp3Time;
    /** Play position in milliseconds. */
    private long mp3CurrTime;
    private boolean isPlayer;
    private boolean isDownload;
    /** result_id of the emotion result the song was chosen for. */
    private String emoResultId;
    /** Cover picture as JPEG bytes. */
    private byte[] bitmapBytes;

    /**
     * Copies every MusicData field of src into dst.
     */
    protected static void musicData1ToMusicData2(MusicData src, MusicData dst) {
        // Fields added to a subclass are not copied. bitmapBytes is shared: dst gets the same
        // array as src.
        dst.music_id = src.music_id;
        dst.name = src.name;
        dst.singer = src.singer;
        dst.genre = src.genre;
        dst.url = src.url;
        dst.ossaddr = src.ossaddr;
        dst.mp3Time = src.mp3Time;
        dst.mp3CurrTime = src.mp3CurrTime;
        dst.isPlayer = src.isPlayer;
        dst.isDownload = src.isDownload;
        dst.emoResultId = src.emoResultId;
        // Changing the array through one object changes the cover of both.
        dst.bitmapBytes = src.bitmapBytes;
    }

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOssaddr() {
        return ossaddr;
    }

    public void setOssaddr(String ossaddr) {
        this.ossaddr = ossaddr;
    }

    public long getMp3Time() {
        return mp3Time;
    }

    public void setMp3Time(long mp3Time) {
        this.mp3Time = mp3Time;
    }

    public long getMp3CurrTime() {
        return mp3CurrTime;
    }

    public void setMp3CurrTime(long mp3CurrTime) {
        this.mp3CurrTime = mp3CurrTime;
    }

    public boolean isPlayer() {
        return isPlayer;
    }

    public void setIsPlayer(boolean isPlayer) {
        this.isPlayer = isPlayer;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public String getEmoResultId() {
        return emoResultId;
    }

    public void setEmoResultId(String emoResultId) {
        this.emoResultId = emoResultId;
    }

    public byte[] getBitmapBytes() {
        return bitmapBytes;
    }

    public void setBitmapBytes(byte[] bitmapBytes) {
        this.bitmapBytes = bitmapBytes;
    }
}
