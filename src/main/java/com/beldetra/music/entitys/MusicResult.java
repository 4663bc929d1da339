package com.beldetra.music.entitys;

import java.util.List;

/**
 * Data of a music list answer: {"music":[...]}.
 */
public class MusicResult {

    /**
     * The field name matches the answer's "music" key.
     */
    private List<Music> music;

    public List<Music> getMusic() {
        return music;
    }

    public void setMusic(List<Music> music) {
        this.music = music;
    }
}
