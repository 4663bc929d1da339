/*
 * Builds the POST form for signing in with a third-party platform account. It reads the user saved
 * by the social login library through the application instance, so that instance must exist before
 * construction. The form goes to the shared endpoint in ProtocolDef.
 */
package com.beldetra.music.protocol.login;

import com.beldetra.music.EmoMusicApplication;
import com.beldetra.music.protocol.ProtocolDef;
import com.beldetra.music.protocol.network.request.BaseHttpRequest;
import com.beldetra.music.protocol.network.request.Param;
import com.beldetra.umenglibrary.UmengSocialLogin;
import com.beldetra.umenglibrary.User;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class LoginRequest extends BaseHttpRequest {
    public LoginRequest() {
        List<Param> params = new ArrayList();
        params.add(new Param("action", "otherPlatLogin"));
        params.add(new Param("module", "HyMember"));

        User user = UmengSocialLogin.getUser(EmoMusicApplication.sApplication);
        // With no saved user, only action and module are sent. With a saved user, all five profile
        // fields are added, even if some of them are null.
        if(user != null) {
            params.add(new Param("platuid", user.getPlatuid()));
            params.add(new Param("platflag", user.getPlatflag()));
            params.add(new Param("screen_name", user.getScreen_name()));
            params.add(new Param("gender", user.getGender()));
            params.add(new Param("profile_image_url", user.getProfile_image_url()));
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
