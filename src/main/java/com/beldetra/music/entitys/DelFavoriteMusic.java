package com.beldetra.music.entitys;

/**
 * Data of a delete-favorites answer: the comma lists of the ids removed.
 */
public class DelFavoriteMusic {

    /**
     * Field names follow the answer's keys, so they keep the underscores.
     */
    private String music_id;

    private String fav_id;

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public String getFav_id() {
        return fav_id;
    }

    public void setFav_id(String fav_id) {
        this.fav_id = fav_id;
    }
}
