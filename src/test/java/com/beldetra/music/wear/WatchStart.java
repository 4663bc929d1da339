package com.beldetra.music.wear;

import android.content.Intent;

import com.beldetra.music.PhoneRun;
import com.beldetra.music.modules.MainActivity;
import com.beldetra.music.modules.TestEmoFragment;
import com.beldetra.music.modules.TestingEmoActivity;
import com.beldetra.remind.libaray.constant.PublicConstant;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.entitys.MusicData;
import com.mobvoi.android.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The watch app's start command (see README): the watch starts with its test page, shows the
 * phone's song, measures a pulse and shows the phone's result, printing each page and writing its
 * picture. The run plays the system, the heart-rate sensor and the phone.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w227dp-h227dp-round-hdpi")
public class WatchStart {
    /**
     * Collects the watch's messages and heart data and sends songs and results back.
     */
    private final WearRun.Phone mPhone = new WearRun.Phone();

    /** The phone answers the watch's request for its song with the one it plays. */
    private void phoneSendsItsSong() {
        // remove() ends the wait and consumes the request, so the second call waits for a fresh
        // one.
        PhoneRun.idleUntil(() -> mPhone.mMessages.remove(PublicConstant.MUSIC_UI_GET_PATH), 3000);
        MusicData song = new MusicData();
        song.setName("晴天小步");
        song.setSinger("Beldetra");
        song.setUrl("/mp3/701.mp3");
        song.setMp3Time(200000);
        // One minute into a song of 200 s.
        song.setMp3CurrTime(60000);
        song.setIsPlayer(true);
        mPhone.sendMusic(PublicConstant.MUSIC_DATA_PATH, song);
        PhoneRun.idle(2000);
    }

    @Test
    public void start() {
        WearRun.addHeartRateSensor();
        Wearable.addPeer(mPhone);
        WearRun.startServices();
        // Started the way the home launcher starts it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(PhoneRun.app(), MainActivity.class);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible();
        WearRun.startServices();
        MainActivity main = first.get();
        // Prints the page and writes its picture under this name.
        PhoneRun.show(main, "watch-test");

        // a second after the start the watch asks the phone for its song
        phoneSendsItsSong();
        PhoneRun.show(main, "watch-music");

        // the person swipes to the test page and taps it
        main.setCurrentGridViewItem(0, 1);
        WearRun.page(main, TestEmoFragment.class).getView().performClick();
        ActivityController<TestingEmoActivity> testing = WearRun.followNext();
        for (float bpm : new float[] {72, 76, 81}) {
            WearRun.pulse(bpm);
            // Three readings take 27 s. The wait below covers the rest of the 30 s after the first
            // valid one.
            PhoneRun.idle(9000);
            // The testing screen is pictured after the first reading only.
            if (bpm == 72) {
                PhoneRun.show(testing.get(), "watch-testing");
            }
        }
        PhoneRun.idleUntil(() -> !mPhone.mHeartData.isEmpty(), 5000);
        PhoneRun.show(testing.get(), "watch-waiting");

        // the phone sends the mood for the pulse back
        EmoResult result = new EmoResult();
        result.setRc_main("K");
        // The time is now, so the home page shows the current time.
        result.setServertime(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        mPhone.sendResult(result);
        PhoneRun.idle(1000);
        WearRun.closeFinished(testing, main);
        // The first main page is torn down; the result opens a new one.
        first.pause().stop().destroy();

        MainActivity shown = PhoneRun.followNextActivity();
        PhoneRun.show(shown, "watch-home");
        // The new main page asks for the song again, and that request is the one consumed here.
        phoneSendsItsSong();
        PhoneRun.show(shown, "watch-music-home");
        // This class has no @After, so the phone is removed here.
        Wearable.clearPeers();
    }
}
