/*
 * Reads an MP3 file with jaudiotagger and turns its ID3v2 fields, format and length into a Music
 * object. The constructor loads the file once; getMp3Info then builds a new Music from it on each
 * call, or returns null when loading failed.
 */
package com.beldetra.music.musictag;

import android.text.TextUtils;

import com.beldetra.music.entitys.Music;

import java.io.File;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

public class MP3Info {

    private MP3File mp3File;

    public synchronized Music getMp3Info() {
        if (mp3File == null)
            return null;
        Music music = new Music();

        String mp3Name = mp3File.getFile().getName();
        // Removes every ".mp3" or ".MP3" anywhere in the name, so "a.mp3.mp3" becomes "a"; other
        // casings such as ".Mp3" stay.
        mp3Name = mp3Name.replace(".mp3", "").replace(".MP3", "");

        if (mp3File.hasID3v2Tag()) {
            Tag tag = mp3File.getID3v2Tag();
            if (tag.getFirst(FieldKey.ALBUM) != null)
                music.setAlbum(tag.getFirst(FieldKey.ALBUM));

            if (tag.getFirst(FieldKey.COMPOSER) != null)
                music.setComposer(tag.getFirst(FieldKey.COMPOSER));

            if (tag.getFirst(FieldKey.GENRE) != null)
                music.setGenre(tag.getFirst(FieldKey.GENRE));

            if (tag.getFirst(FieldKey.ARTIST) != null)
                music.setSinger(tag.getFirst(FieldKey.ARTIST));

            // The file name stands in for the title when there is no ID3v2 tag or the title is
            // null or empty.
            if (tag.getFirst(FieldKey.TITLE) != null) {
                music.setName(tag.getFirst(FieldKey.TITLE));

                if (TextUtils.isEmpty(music.getName())) {
                    music.setName(mp3Name);
                }

            } else {
                music.setName(mp3Name);
            }

        } else {
            music.setName(mp3Name);
        }

        MP3AudioHeader audioHeader = mp3File.getMP3AudioHeader();

        if (audioHeader.getFormat() != null) {
            music.setFormat(audioHeader.getFormat());
        }

        // The precise length in seconds becomes truncated milliseconds through a float, e.g.
        // 245.6789 s gives 245678 ms.
        music.setMp3Time((long) ((float) audioHeader.getPreciseTrackLength() * 1000.0F));
        return music;
    }

    public MP3Info(String path) throws IOException {
        try {
            // These library exceptions are printed and swallowed, leaving mp3File null so
            // getMp3Info returns null; an IOException still reaches the caller.
            mp3File = (MP3File) AudioFileIO.read(new File(path));
        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        }
    }
}
