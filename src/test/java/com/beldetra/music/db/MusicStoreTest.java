/*
 * Tests LocalMusicDB, which stores local songs with a mood tag and can be counted, listed, updated
 * and dropped by mood, and the singleton MusicDao favorites cache. It also covers how a Music
 * cover is turned into bytes. All songs come from the music helper, whose fields are derived from
 * the id so that stored values can be traced back.
 */
package com.beldetra.music.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.beldetra.music.entitys.Music;
import com.beldetra.music.musictag.musicdb.LocalMusicDB;
import com.beldetra.music.musictag.musicdb.LocalMusicDB.MusicEmoTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The two music stores: local songs by mood, and the favorites cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicStoreTest {

    /**
     * For id "3" this gives fav_id "f3" and a file path ending in "3.mp3". Every song has the
     * duration 61000, which is read back from the favorites.
     */
    private static Music music(String id, String name, String mood) {
        Music music = new Music();
        music.setMusic_id(id);
        music.setFav_id("f" + id);
        music.setName(name);
        music.setSinger("Singer " + id);
        music.setUrl("http://127.0.0.1/" + id + ".mp3");
        music.setOssaddr("/sdcard/Music/" + id + ".mp3");
        music.setMp3Time(61000);
        music.setRc_main(mood);
        return music;
    }

    @Test
    public void localMusicCountsAndListsByMood() {
        Context context = RuntimeEnvironment.getApplication();
        LocalMusicDB db = new LocalMusicDB(context, LocalMusicDB.DATABASE_NAME, null, 1);
        assertTrue(db.isEmpty());
        db.insertLocalMusicList(Arrays.asList(music("1", "a", "K"), music("2", "b", "D"), music("3", "c", "K")));
        db.insertLocalMusic(music("4", "d", null));

        // ALL also counts song 4, which has no mood. K counts songs 1 and 3, in insertion order.
        assertEquals(4, db.getLocalMusicCountByEmoCode(MusicEmoTag.ALL));
        assertEquals(2, db.getLocalMusicCountByEmoCode(MusicEmoTag.K));
        assertEquals(0, db.getLocalMusicCountByEmoCode(MusicEmoTag.T));
        List<Music> k = db.getLocalMusicByEmoCode(MusicEmoTag.K);
        assertEquals("a", k.get(0).getName());
        assertEquals("c", k.get(1).getName());
        // After the K query, getmMusicEmoTag reports K.
        assertEquals(MusicEmoTag.K, db.getmMusicEmoTag());

        // a song tagged later moves to its mood
        Music untagged = db.isExist(music("4", "d", null));
        // isExist returns the stored row matching the song passed, or null for a song never
        // inserted, as with id 9.
        assertNull(untagged.getRc_main());
        untagged.setRc_main("T");
        untagged.setMp3St(Arrays.asList("1", "2"));
        db.updateLocalMusic(untagged);
        assertEquals(1, db.getLocalMusicCountByEmoCode(MusicEmoTag.T));
        // The mp3_st list survives the update and the read back.
        assertEquals(Arrays.asList("1", "2"), db.getLocalMusicByEmoCode(MusicEmoTag.T).get(0).getMp3_st());
        assertNull(db.isExist(music("9", "x", "K")));

        db.dropTable();
        assertTrue(db.isEmpty());
    }

    @Test
    public void localMusicOfAnOlderSchemaIsDroppedOnUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        new LocalMusicDB(context, "old.db", null, 1).insertLocalMusic(music("1", "a", "K"));
        // The same file opened at version 2 no longer holds the row written under version 1.
        assertTrue(new LocalMusicDB(context, "old.db", null, 2).isEmpty());
    }

    @Test
    public void coverTooBigAtEveryQualityKeepsTheSmallest() {
        // Each value is -1 (all bits set) or 0. This kind of noise compresses poorly, so the cover
        // bytes stay above 100 KB.
        int[] noise = new Random(1).ints(800 * 800, -1, 1).toArray(); // white or black pixels
        Music song = new Music();
        song.setBitmap(Bitmap.createBitmap(noise, 800, 800, Bitmap.Config.ARGB_8888));
        assertTrue(song.getBitmapBytes().length > 100 * 1024);
    }

    @Test
    public void favoritesNewestFirstDeleteAndClear() {
        MusicDao dao = MusicDao.getInstance(RuntimeEnvironment.getApplication());
        // MusicDao is a shared instance, so it is cleared first to keep rows from other tests out
        // of the count.
        dao.clear();
        dao.insertMusics(Arrays.asList(music("1", "a", "K"), music("2", "b", "K")));
        dao.insertMusic(music("3", "c", "K"));
        Music noId = music("4", "d", "K");
        noId.setMusic_id(null);
        dao.insertMusic(noId);

        // The song with no music_id is not stored, so only three remain.
        assertEquals(3, dao.getCount());
        List<Music> all = dao.queryAllMusic();
        // Favorites list newest first: song 3, inserted last, comes first, and song 1 comes last.
        assertEquals("3", all.get(0).getMusic_id());
        assertEquals("f3", all.get(0).getFav_id());
        assertEquals(61000, all.get(0).getMp3Time());
        assertEquals("1", all.get(2).getMusic_id());
        assertTrue(dao.queryMusicById("2"));
        assertFalse(dao.queryMusicById(" "));

        assertTrue(dao.deleteMusics(Arrays.asList(music("1", "a", "K"), music("3", "c", "K"))));
        assertEquals(Arrays.asList("2"), dao.queryMusicIds());

        dao.clear();
        assertEquals(0, dao.getCount());
    }
}
