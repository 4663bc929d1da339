package com.beldetra.music;


import android.support.v4.view.ViewPager;

import com.beldetra.music.modules.home.HomeActivity;
import com.beldetra.music.modules.init.InitActivity;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.music.modules.more.GenreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The phone app's start command (see README): a first launch through the welcome pager and its
 * genre page to Home, then a mood picked in Home's grid and the main screen playing it, printing
 * each screen and writing its picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneStart {

    /**
     * Native graphics make the pictures real. The qualifiers fix a 360x640 dp screen at xhdpi
     * (2x), which gives 720x1280 px pictures.
     */
    @Test
    public void start() {
        // The server serves the catalogue and the songs for this whole run, and is stopped at the
        // end.
        StandInServer server = PhoneRun.startPhone();
        InitActivity init = PhoneRun.launch(InitActivity.class);
        PhoneRun.startServices();
        PhoneRun.show(init, "init");

        // InitActivity forwards after a delay, and on a first launch it goes to the welcome pager.
        PhoneRun.idle(1000);
        GenreActivity welcome = PhoneRun.followNextActivity();
        PhoneRun.show(welcome, "welcome");

        // the person swipes to the last page, the genre choice, and taps Enter
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
        // The genre choice is the pager's last page, at index count - 1.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        PhoneRun.show(welcome, "genre");
        welcome.findViewById(R.id.activity_genre_enter).performClick();

        HomeActivity home = PhoneRun.followNextActivity();
        PhoneRun.show(home, "home");

        // the person picks the first mood of the grid
        MainActivity main = PhoneRun.playMood(0);
        EmoMusicApplication app = (EmoMusicApplication) PhoneRun.app();
        // Three seconds let the download finish and playback begin before the main screen is
        // pictured.
        PhoneRun.idle(3000);
        PhoneRun.show(main, "main");
        // getCurrMusic is set once playMood returns, so the name printed is the song that started.
        System.out.println("playing: " + app.getService().getCurrMusic().getName());
        server.stop();
    }
}
