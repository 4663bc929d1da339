/*
 * Tests the watch app's music page with a WearRun.Phone peer acting as the phone. The peer records
 * the message paths the watch sends in mMessages, and its sendMusic and say calls push songs and
 * player commands to the watch. The page must show the phone's song, turn taps into previous,
 * pause, play and next messages, and follow the phone's play state. Two smaller tests check that
 * CircleProgressView keeps a ring width set before layout, and that the progress of a shown song
 * stops at its duration.
 */
package com.beldetra.music.wear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetra.music.PhoneRun;
import com.beldetra.music.R;
import com.beldetra.music.modules.MainActivity;
import com.beldetra.music.modules.MusicPlayFragment;
import com.beldetra.music.view.CircleProgressView;
import com.beldetra.remind.libaray.constant.PublicConstant;
import com.beldetra.remind.libaray.entitys.MusicData;
import com.mobvoi.android.wearable.Wearable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

/**
 * The watch's music page: it shows the phone's song and drives the phone's player, with the test
 * playing the phone.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WatchMusicTest {
    /**
     * A new peer is made for each test, and stop clears its registration afterwards.
     */
    private final WearRun.Phone mPhone = new WearRun.Phone();

    @After
    public void stop() {
        Wearable.clearPeers();
    }

    @Test
    public void musicPageMirrorsAndDrivesThePhonesPlayer() {
        WearRun.addHeartRateSensor();
        Wearable.addPeer(mPhone);
        WearRun.startServices();
        MainActivity main = PhoneRun.launch(MainActivity.class);
        WearRun.startServices();

        // on start the watch asks for the phone's song; the phone sends the one it plays
        PhoneRun.idleUntil(() -> mPhone.mMessages.contains(PublicConstant.MUSIC_UI_GET_PATH), 2000);
        MusicData song = new MusicData();
        song.setName("晴天小步");
        song.setUrl("/mp3/701.mp3");
        song.setMp3Time(200000);
        // A song marked as playing makes the page show the pause icon.
        song.setIsPlayer(true);
        mPhone.sendMusic(PublicConstant.MUSIC_DATA_PATH, song);
        PhoneRun.idle(100);
        View page = WearRun.page(main, MusicPlayFragment.class).getView();
        assertEquals("晴天小步", ((TextView) page.findViewById(R.id.fragment_music_title)).getText().toString());
        ImageView playPause = (ImageView) page.findViewById(R.id.fragment_music_pause_and_play);
        assertEquals(R.drawable.music_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // Cleared so that only the three taps below are counted.
        mPhone.mMessages.clear();
        page.findViewById(R.id.fragment_music_previous).performClick();
        PhoneRun.idle(100);
        // The song is playing, so this tap sends pause rather than play.
        playPause.performClick();
        PhoneRun.idle(100);
        page.findViewById(R.id.fragment_music_next).performClick();
        PhoneRun.idleUntil(() -> mPhone.mMessages.size() == 3, 2000);
        assertEquals(Arrays.asList(PublicConstant.MUSIC_PREVIOUS_PATH, PublicConstant.MUSIC_PAUSE_PATH,
                PublicConstant.MUSIC_NEXT_PATH), mPhone.mMessages);

        // the phone's player pauses and plays again; the page follows, and its next tap asks for play
        mPhone.say(PublicConstant.MUSIC_PAUSE_PATH);
        PhoneRun.idle(100);
        // After the phone's pause the page shows the play icon, and its next tap sends play.
        assertEquals(R.drawable.music_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        mPhone.mMessages.clear();
        playPause.performClick();
        PhoneRun.idleUntil(() -> mPhone.mMessages.size() == 1, 2000);
        assertEquals(PublicConstant.MUSIC_PLAY_PATH, mPhone.mMessages.get(0));
        mPhone.say(PublicConstant.MUSIC_PLAY_PATH);
        PhoneRun.idle(100);
        assertEquals(R.drawable.music_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ringKeepsTheWidthSetBeforeItsFirstDraw() {
        CircleProgressView ring = new CircleProgressView(PhoneRun.app());
        ring.setRingWidth(5);
        ring.layout(0, 0, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        ring.draw(canvas);
        // The first drawn circle uses the width of 5 set before layout and draw.
        assertEquals(5f, shadowOf(canvas).getDrawnCircle(0).paint.getStrokeWidth(), 0f);
    }

    @Test
    public void songShownHalfwayStopsAtItsEnd() {
        Wearable.addPeer(mPhone);
        WearRun.startServices();
        PhoneRun.launch(MainActivity.class);
        MusicData song = new MusicData();
        song.setUrl("/mp3/701.mp3");
        song.setMp3Time(20000);
        song.setMp3CurrTime(10000);
        song.setIsPlayer(true);
        mPhone.sendMusic(PublicConstant.MUSIC_DATA_PATH, song);
        // The song starts at 10000 of 20000 ms. After 15000 ms the position reads 20000, not
        // 25000, so progress stops at the song's length.
        PhoneRun.idle(15000);
        assertEquals(20000, WearRun.watch().getMusic().getMp3CurrTime());
    }
}
