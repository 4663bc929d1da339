/*
 * Builds the POST form for one page of a user's favourite tracks. uid is sent only when non-empty,
 * while step and page are always sent as decimal strings, so 0 is posted as "0". The form goes to
 * the shared endpoint in ProtocolDef.
 */
package com.beldetra.music.protocol.favorite;

import android.text.TextUtils;

import com.beldetra.music.protocol.ProtocolDef;
import com.beldetra.music.protocol.network.request.BaseHttpRequest;
import com.beldetra.music.protocol.network.request.Param;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

// 获取已收藏的音乐
public class ListFavoriteMusicRequest extends BaseHttpRequest {
    public ListFavoriteMusicRequest(String uid,int step,int page) {

        List<Param> params = new ArrayList();
        params.add(new Param("action", "listFavoriteMusic"));
        params.add(new Param("module", "HyUserMusic"));

        if (!TextUtils.isEmpty(uid)) {
            params.add(new Param("uid", uid));
        }

        params.add(new Param("step", Integer.toString(step)));
        params.add(new Param("page", Integer.toString(page)));

        try {
            // If encoding fails, the exception is printed and the constructor returns normally.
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
