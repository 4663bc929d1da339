/*
 * Builds the POST form that sends a track's name, singer and length, plus four data series, for
 * detection. Each of the seven arguments becomes a field only when non-empty, and rc_type is
 * always appended last with the value 2. The form is set in the constructor and posted to the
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

public class DetectUserMusicRequest extends BaseHttpRequest {

    public DetectUserMusicRequest(String music_name, String music_singer, String music_timelen, String data_height, String data_melody,
                                  String data_rhythm, String data_strength) {
        List<Param> params = new ArrayList();
        params.add(new Param("action", "detectUserMusic"));
        params.add(new Param("module", "HyDetection"));
        // Fields are added in argument order, so the form keeps that order. A skipped field is
        // simply absent rather than sent empty.
        if(!TextUtils.isEmpty(music_name)){
            params.add(new Param("music_name", music_name));
        }
        if(!TextUtils.isEmpty(music_singer)){
            params.add(new Param("music_singer", music_singer));
        }
        if(!TextUtils.isEmpty(music_timelen)){
            params.add(new Param("music_timelen", music_timelen));
        }
        if(!TextUtils.isEmpty(data_height)){
            params.add(new Param("data_height", data_height));
        }
        if(!TextUtils.isEmpty(data_melody)){
            params.add(new Param("data_melody", data_melody));
        }
        if(!TextUtils.isEmpty(data_rhythm)){
            params.add(new Param("data_rhythm", data_rhythm));
        }
        if(!TextUtils.isEmpty(data_strength)){
            params.add(new Param("data_strength", data_strength));
        }

        params.add(new Param("rc_type", "2"));

        // A failed encoding is printed and the object is still returned.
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
