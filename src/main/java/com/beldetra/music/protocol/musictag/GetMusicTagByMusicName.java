/*
 * Builds the POST form that looks up a track's tags by its name, singer and length. Each of the
 * three values is sent only when non-empty, rc_type is always sent as 2, and the form goes to the
 * shared endpoint in ProtocolDef.
 */
package com.beldetra.music.protocol.musictag;

import android.text.TextUtils;

import com.beldetra.music.protocol.ProtocolDef;
import com.beldetra.music.protocol.network.request.BaseHttpRequest;
import com.beldetra.music.protocol.network.request.Param;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class GetMusicTagByMusicName  extends BaseHttpRequest {

    public GetMusicTagByMusicName(String music_name, String music_singer, String music_timelen) {
        List<Param> params = new ArrayList();
        params.add(new Param("action", "getMusicTagByMusicName"));
        params.add(new Param("module", "HyMatching"));
        if(!TextUtils.isEmpty(music_name)){
            params.add(new Param("music_name", music_name));
        }
        if(!TextUtils.isEmpty(music_singer)){
            params.add(new Param("music_singer", music_singer));
        }
        if(!TextUtils.isEmpty(music_timelen)){
            params.add(new Param("music_timelen", music_timelen));
        }

        // Added after the optional fields, so it is present even when all three of them were
        // skipped.
        params.add(new Param("rc_type", "2"));

        try {
            this.setPostHttpEntity(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAbsoluteUrl() {
        return ProtocolDef.URL_BELDETRA_MUSIC;
    }
}
