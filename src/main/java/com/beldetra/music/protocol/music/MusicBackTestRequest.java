/*
 * Builds the POST form that sends the user's feedback on one track, linking a result id, a track
 * id and heart data, to the shared endpoint in ProtocolDef.
 */
package com.beldetra.music.protocol.music;

import com.beldetra.music.protocol.ProtocolDef;
import com.beldetra.music.protocol.network.request.BaseHttpRequest;
import com.beldetra.music.protocol.network.request.Param;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MusicBackTestRequest extends BaseHttpRequest {

    public MusicBackTestRequest(String emoResultId,String musicId,String heartData) {
        List<Param> params = new ArrayList();
        params.add(new Param("action", "userFeedbackByMusic"));
        params.add(new Param("module", "HyUserFeedback"));
        // All three values are added without checks, even when null or empty.
        params.add(new Param("result_id", emoResultId));
        params.add(new Param("music_id_1", musicId));
        params.add(new Param("heart_data_1", heartData));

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
