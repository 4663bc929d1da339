/*
 * Builds the POST form that adds a track to a user's favourites. It sends the fixed action and
 * module, plus uid and music_id when each is non-empty. The form is attached in the constructor
 * and posted to the shared endpoint in ProtocolDef.
 */
package com.beldetra.music.protocol.favorite;

import android.text.TextUtils;

import com.beldetra.music.protocol.ProtocolDef;
import com.beldetra.music.protocol.network.request.BaseHttpRequest;
import com.beldetra.music.protocol.network.request.Param;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

// 收藏音乐
public class DoFavoriteMusicRequest extends BaseHttpRequest {
    public DoFavoriteMusicRequest(String uid,String music_id) {

        List<Param> params = new ArrayList();
        params.add(new Param("action", "doFavoriteMusic"));
        params.add(new Param("module", "HyUserMusic"));

        // Null and empty strings both leave the field out.
        if (!TextUtils.isEmpty(uid)) {
            params.add(new Param("uid", uid));
        }
        if (!TextUtils.isEmpty(music_id)) {
            params.add(new Param("music_id", music_id));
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
