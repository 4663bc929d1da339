package com.beldetra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.beldetra.music.audioplay.AudioPlaybackService;
import com.beldetra.music.audioplay.HeadsetButtonsReceiver;
import com.beldetra.music.audioplay.MediaNotificationManager;
import com.beldetra.music.base.util.AppCacheDir;
import com.beldetra.music.modules.home.CollectionActivity;
import com.beldetra.music.modules.home.HomeActivity;
import com.beldetra.music.modules.main.EmotionDetailActivity;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.music.modules.more.AboutActivity;
import com.beldetra.music.modules.more.GenreActivity;
import com.beldetra.music.modules.more.InstructionActivity;
import com.beldetra.music.protocol.music.DownloadMusicRequest;
import com.beldetra.music.service.DelMusicService;
import com.beldetra.remind.libaray.utils.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.io.File;
import java.nio.file.Files;

/**
 * The main player: a mood picked in Home plays the server's songs of that mood, and the
 * controls, the notification, headset keys, calls and noisy audio drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Replaced inside a test that restarts the server with its own catalogue, so the After method
     * always stops the server that is running at that point.
     */
    private StandInServer mServer;
    private AudioPlaybackService mService;

    @Before
    public void startPhone() {
        mServer = PhoneRun.startPhone();
        // Available only after startPhone, whose startServices call creates the service and binds
        // it.
        mService = ((EmoMusicApplication) PhoneRun.app()).getService();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private String playingName() {
        return mService.getCurrMusic().getName();
    }

    /**
     * Idles 600 ms after sending so the receiver and the service's reaction on the main looper run
     * before the caller asserts on the playing state.
     */
    private void broadcast(Intent intent) {
        PhoneRun.app().sendBroadcast(intent);
        PhoneRun.idle(600);
    }

    @Test
    public void moodPickedPlaysDownloadedServerSongOfThatMood() {
        MainActivity main = PhoneRun.playMood(0);
        // Mood position 0 must send main mood code "K" in the first recorded matchMusic request.
        assertEquals("K", mServer.getMusicApi().requests("matchMusic").get(0).get("rc_main"));
        assertEquals(2, mService.getMusicList().size());
        assertEquals("晴天小步", playingName());
        // The file named by a DownloadMusicRequest for the song's URL must exist, which shows the
        // song was downloaded before it played.
        assertTrue(new DownloadMusicRequest(mService.getCurrMusic().getUrl()).getMp3File().exists());
        assertEquals("晴天小步", ((TextView) main.findViewById(R.id.main_music_name)).getText().toString());
        assertEquals(1, shadowOf((NotificationManager) PhoneRun.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }

    @Test
    public void nextAndPreviousChangeTheSong() {
        MainActivity main = PhoneRun.playMood(3);
        main.findViewById(R.id.main_next).performClick();
        // The next song must still be downloaded and prepared, so the test waits up to 20 s of
        // simulated time for the index and the playing state together.
        PhoneRun.idleUntil(() -> mService.getCurrPlayIndex() == 1 && mService.isPlayingMusic(), 20000);
        assertEquals("Blue Hour", playingName());
        assertEquals("Blue Hour", ((TextView) main.findViewById(R.id.main_music_name)).getText().toString());

        main.findViewById(R.id.main_previous).performClick();
        PhoneRun.idleUntil(() -> mService.getCurrPlayIndex() == 0 && mService.isPlayingMusic(), 20000);
        assertEquals("雨巷", playingName());
    }

    @Test
    public void notificationButtonsAndHeadsetKeysPauseAndPlay() {
        PhoneRun.playMood(0);
        broadcast(new Intent(MediaNotificationManager.ACTION_PAUSE));
        assertFalse(mService.isPlayingMusic());
        broadcast(new Intent(MediaNotificationManager.ACTION_PLAY));
        assertTrue(mService.isPlayingMusic());

        // One press is sent as a down and an up event, and the test expects one toggle per press,
        // not one per event.
        pressHeadsetKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(mService.isPlayingMusic());
        pressHeadsetKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(mService.isPlayingMusic());
    }

    /** A device sends a press as a key-down, then a key-up event. */
    private void pressHeadsetKey(int keyCode) {
        // Explicit intent to HeadsetButtonsReceiver, so it reaches that receiver directly; each
        // event gets its own 600 ms idle through broadcast.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(PhoneRun.app(), HeadsetButtonsReceiver.class)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
    }

    @Test
    public void nextOnAMoodWithNoSongsOfTheGenresDoesNothing() {
        // Set before the pick so the mood request already uses genre "3", for which mood 0 has no
        // songs; the test waits for the no-music toast before pressing next.
        ConfigManager.getInstance(PhoneRun.app()).putString("config_genre", "3");
        MainActivity main = PhoneRun.pickMood(0);
        PhoneRun.idleUntil(() -> "没有音乐，请重新测试".equals(ShadowToast.getTextOfLatestToast()), 20000);
        main.findViewById(R.id.main_next).performClick();
        PhoneRun.idle(600);
        assertTrue(mService.getMusicList().isEmpty());
    }

    @Test
    public void callPausesIdleResumesAndNoisyAudioPauses() {
        PhoneRun.playMood(0);
        TelephonyManager telephony = (TelephonyManager) PhoneRun.app().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow holds the call state that the receiver reads, so the state is set first and
        // the broadcast follows.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertFalse(mService.isPlayingMusic());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertTrue(mService.isPlayingMusic());

        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertFalse(mService.isPlayingMusic());
    }

    @Test
    public void songsSharingAFilePlayThroughAndTheLastFetchesANewList() {
        // Songs are played for their real MP3 length by playMp3Files, so up to 90 s of simulated
        // time is allowed for the first song to end and the next to start.
        PhoneRun.playMood(2);
        assertEquals("湖心月", playingName());
        PhoneRun.idleUntil(() -> mService.getCurrPlayIndex() == 1 && mService.isPlayingMusic(), 90000);
        assertEquals("静夜", playingName());
        // While the first list is still playing through, no second request has gone out; the
        // second request comes only after the last song.
        assertEquals(1, mServer.getMusicApi().requests("matchMusic").size());
        PhoneRun.idleUntil(() -> mServer.getMusicApi().requests("matchMusic").size() == 2, 90000);
        PhoneRun.idleUntil(() -> mService.getCurrPlayIndex() == 0 && mService.isPlayingMusic(), 20000);
    }

    @Test
    public void failedDownloadShowsTheError() throws Exception {
        mServer.stop();
        // Temporary data folder whose catalogue lists one song for mood "K", the code of position
        // 0, with a file name that the folder does not contain, so its download must fail.
        File data = Files.createTempDirectory("catalogue").toFile();
        Files.writeString(new File(data, "catalogue.json").toPath(),
                "{\"K\":[{\"music_id\":\"1\",\"name\":\"Gone\",\"singer\":\"Nobody\",\"genre\":1,\"file\":\"gone.mp3\"}]}");
        // startServer points both server URL fields at the new server, so the app talks to this
        // one from now on.
        mServer = PhoneRun.startServer(data);
        PhoneRun.pickMood(0);
        PhoneRun.idleUntil(() -> "音乐下载失败".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(mService.isPlayingMusic());
        // The failed download must leave no file at the song's download path.
        assertFalse(new DownloadMusicRequest(mService.getCurrMusic().getUrl()).getMp3File().exists());
    }

    @Test
    public void menuMoodIconAndRetestOpenTheirScreens() {
        MainActivity main = PhoneRun.playMood(0);
        main.findViewById(R.id.main_menu).performClick();
        int[] items = {R.id.main_menu_genre, R.id.main_menu_collection, R.id.main_menu_instruction, R.id.main_menu_about,
                R.id.main_emotion, R.id.main_retest};
        Class<?>[] screens = {GenreActivity.class, CollectionActivity.class, InstructionActivity.class, AboutActivity.class,
                EmotionDetailActivity.class, HomeActivity.class};
        // Each click is followed by taking its intent off the queue, so the next iteration reads
        // only the screen opened by its own item.
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            Intent opened = PhoneRun.nextActivityIntent();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Only the genre and collection items (i = 0, 1) and retest (i = 5) are checked for
            // "intentFrom": the first two expect 1, and retest expects
            // HomeActivity.INTENT_FROM_MAIN.
            if (i < 2 || i == 5) {
                assertEquals(i == 5 ? HomeActivity.INTENT_FROM_MAIN : 1, opened.getIntExtra("intentFrom", -1));
            }
        }
    }

    @Test
    public void delMusicServiceEmptiesTheCacheAndKeepsFavorites() throws Exception {
        File cached = new File(AppCacheDir.APP_MUSIC_CACHE_DIR_PATH, "1.mp3");
        File favorite = new File(AppCacheDir.APP_MUSIC_FAVORITE_DIR_PATH, "2.mp3");
        cached.getParentFile().mkdirs();
        favorite.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1});
        Files.write(favorite.toPath(), new byte[] {2});
        // Built and started directly rather than through the app; the deletion is checked right
        // after startCommand returns, with no idling.
        Robolectric.buildService(DelMusicService.class).create().startCommand(0, 1);
        assertFalse(cached.exists());
        assertTrue(favorite.exists());
    }
}
