/*
 * Builds the POST form that asks the server to match tracks. It sends rc_main every time and genre
 * only when it is non-empty, and posts to the shared endpoint in ProtocolDef.
 */
package com.beldetra.music.protocol.music;

import android.text.TextUtils;

import com.beldetra.music.protocol.ProtocolDef;
import com.beldetra.music.protocol.network.request.BaseHttpRequest;
import com.beldetra.music.protocol.network.request.Param;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class GetMusicListRequest  extends BaseHttpRequest {
    public GetMusicListRequest(String rcMain, String genre) {
        List<Param> params = new ArrayList();
        params.add(new Param("action", "matchMusic"));
        params.add(new Param("module", "HyMatching"));
        // Added without a check, so a null or empty rcMain is still sent as a field.
        params.add(new Param("rc_main", rcMain));
        if(!TextUtils.isEmpty(genre)){
            params.add(new Param("genre", genre));
        }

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
