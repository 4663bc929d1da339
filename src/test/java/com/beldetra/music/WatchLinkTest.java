/*
 * Tests the phone app's watch link by registering a Watch peer that records what the phone sends
 * it, then sending messages and data items to the phone's MobileDataTransferService as a watch
 * would. Each test idles the phone until the reply it expects shows up in the Watch's lists, in
 * the player behind mService, in the stored EmoResult or in the requests mServer received.
 * startPhone runs before each test and supplies the service, link and server. stop clears every
 * registered peer and stops the server, so no watch carries over into the next test.
 */
package com.beldetra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beldetra.music.audioplay.AudioPlaybackService;
import com.beldetra.music.modules.home.HomeActivity;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.music.service.MobileDataTransferService;
import com.beldetra.remind.libaray.constant.PublicConstant;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.entitys.MusicData;
import com.beldetra.remind.libaray.utils.SerializableObject;
import com.mobvoi.android.wearable.DataMap;
import com.mobvoi.android.wearable.Peer;
import com.mobvoi.android.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The phone's side of the watch link, with the test playing the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

    /** The watch: records what the phone sends it. */
    static class Watch extends Peer {
        /**
         * Message paths from the phone, in arrival order. Payload bytes are dropped, so tests can
         * check which commands arrived but not what they carried.
         */
        final List<String> mMessages = new ArrayList<>();
        /**
         * Each entry is a two-element array of path and DataMap, kept in arrival order so that
         * lastItem can search from the newest end.
         */
        final List<Object[]> mDataItems = new ArrayList<>();

        Watch() {
            super("watch", "Watch");
        }

        @Override
        public void onMessage(String path, byte[] data) {
            mMessages.add(path);
        }

        @Override
        public void onDataItem(String path, DataMap dataMap) {
            mDataItems.add(new Object[] {path, dataMap});
        }

        /**
         * Searches from the newest entry back, so a path sent several times yields its latest
         * DataMap: for items A, B, A2, looking up A's path returns A2. It returns null when the
         * path never arrived, and the idleUntil conditions read that as "not sent yet".
         */
        DataMap lastItem(String path) {
            for (int i = mDataItems.size() - 1; i >= 0; i--) {
                if (path.equals(mDataItems.get(i)[0])) {
                    return (DataMap) mDataItems.get(i)[1];
                }
            }
            return null;
        }
    }

    private StandInServer mServer;
    private AudioPlaybackService mService;
    private MobileDataTransferService mLink;
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty Watch.
     */
    private Watch mWatch = new Watch();

    @Before
    public void startPhone() {
        mServer = PhoneRun.startPhone();
        mService = ((EmoMusicApplication) PhoneRun.app()).getService();
        mLink = ((EmoMusicApplication) PhoneRun.app()).getMobileTransService();
    }

    @After
    public void stop() {
        // Peers are registered through static Wearable calls, so they are cleared here before the
        // next test adds its own Watch.
        Wearable.clearPeers();
        mServer.stop();
    }

    private void watchSays(String path) {
        mWatch.sendMessage(mLink, path, new byte[0]);
        // Idles 100 ms so that the phone handles the message before the caller's next assertion,
        // such as the pause check that follows the first call.
        PhoneRun.idle(100);
    }

    /**
     * Unpacks the MusicData the phone serialized into the asset under MUSIC_DATA_TRAN_KEY, for
     * both song replies and back-test requests.
     */
    private static MusicData music(DataMap item) {
        return (MusicData) SerializableObject.byte2Object(PhoneRun.app(),
                item.getAsset(PublicConstant.MUSIC_DATA_TRAN_KEY).getData());
    }

    @Test
    public void watchRemoteControlsThePlayerAndGetsTheSong() {
        Wearable.addPeer(mWatch);
        PhoneRun.playMood(0);
        watchSays(PublicConstant.MUSIC_PAUSE_PATH);
        assertFalse(mService.isPlayingMusic());
        // The phone is expected to report the pause back on the same path, and play is only sent
        // once that report has arrived.
        PhoneRun.idleUntil(() -> mWatch.mMessages.contains(PublicConstant.MUSIC_PAUSE_PATH), 2000);
        watchSays(PublicConstant.MUSIC_PLAY_PATH);
        assertTrue(mService.isPlayingMusic());

        watchSays(PublicConstant.MUSIC_NEXT_PATH);
        // Changing songs takes more than the 100 ms idle, so the test idles until the index has
        // moved and playback has resumed.
        PhoneRun.idleUntil(() -> mService.getCurrPlayIndex() == 1 && mService.isPlayingMusic(), 20000);
        watchSays(PublicConstant.MUSIC_PREVIOUS_PATH);
        PhoneRun.idleUntil(() -> mService.getCurrPlayIndex() == 0 && mService.isPlayingMusic(), 20000);

        // Cleared so that the MUSIC_DATA_PATH item awaited next can only be the reply to
        // MUSIC_UI_GET_PATH, not an item sent while the songs changed.
        mWatch.mDataItems.clear();
        watchSays(PublicConstant.MUSIC_UI_GET_PATH);
        PhoneRun.idleUntil(() -> mWatch.lastItem(PublicConstant.MUSIC_DATA_PATH) != null, 2000);
        assertEquals("晴天小步", music(mWatch.lastItem(PublicConstant.MUSIC_DATA_PATH)).getName());
    }

    /**
     * With a stored EmoResult and the EMO_PULSE play type, MainActivity plays a song. Partway
     * through, the phone sends the watch a back-test request carrying that song, and the heart
     * data returned with the same asset must reach the music server as feedback.
     */
    @Test
    public void backTestHeartDataReachesTheMusicServer() {
        Wearable.addPeer(mWatch);
        EmoResult result = new EmoResult();
        result.setRc_main("T");
        result.setResult_id("r42");
        SerializableObject.saveObject(PhoneRun.app(), result, "emoresult_key");
        ((EmoMusicApplication) PhoneRun.app()).setPlayMusicType(EmoMusicApplication.PlayMusicType.EMO_PULSE);
        PhoneRun.open(new Intent(PhoneRun.app(), MainActivity.class));
        PhoneRun.idleUntil(() -> mService.isPlayingMusic(), 20000);
        assertEquals("长路", mService.getCurrMusic().getName());

        // at the song's halfway point the phone asks the watch for a back-test
        PhoneRun.idleUntil(() -> mWatch.lastItem(PublicConstant.MUSIC_DATA_BACK_TEST) != null, 70000);
        DataMap backTest = mWatch.lastItem(PublicConstant.MUSIC_DATA_BACK_TEST);
        assertEquals("703", music(backTest).getMusic_id());

        DataMap heart = new DataMap();
        heart.putFloatArray(PublicConstant.HEART_RATE_ARRAY_KEY, new float[] {70, 72});
        // Reusing the request's asset is what makes the feedback name song 703.
        heart.putAsset(PublicConstant.MUSIC_DATA_TRAN_KEY, backTest.getAsset(PublicConstant.MUSIC_DATA_TRAN_KEY));
        mWatch.putDataItem(mLink, PublicConstant.HEART_RATE_DATA_PATH, heart);
        PhoneRun.idleUntil(() -> mServer.getMusicApi().getFeedbacks().size() == 1, 5000);
        Map<String, String> feedback = mServer.getMusicApi().getFeedbacks().get(0);
        assertEquals("r42", feedback.get("result_id"));
        assertEquals("703", feedback.get("music_id_1"));
        // The floats are joined with commas in Java's float form, so 70 becomes "70.0".
        assertEquals("70.0,72.0", feedback.get("heart_data_1"));
    }

    /** The watch starts a pulse test from Home's heart button and sends these pulse values. */
    private HomeActivity pulseTest(float[] pulse) {
        Wearable.addPeer(mWatch);
        HomeActivity home = PhoneRun.open(new Intent(PhoneRun.app(), HomeActivity.class));
        // This tap makes the phone ask the watch to start its heart-rate service. The watch's
        // start reply then opens the test dialog checked below.
        home.findViewById(R.id.activity_home_herat_rate).performClick();
        PhoneRun.idleUntil(() -> mWatch.mMessages.contains(PublicConstant.START_HEART_RATE_SERVICE_PATH), 2000);
        watchSays(PublicConstant.HEART_RATE_TEST_START_PATH);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        DataMap heart = new DataMap();
        heart.putFloatArray(PublicConstant.HEART_RATE_ARRAY_KEY, pulse);
        // No idle follows, so each caller waits for the outcome it expects.
        mWatch.putDataItem(mLink, PublicConstant.HEART_RATE_DATA_PATH, heart);
        return home;
    }

    @Test
    public void pulseFromTheWatchPlaysItsMood() {
        HomeActivity home = pulseTest(new float[] {88, 92, 96, 100, 104});
        PhoneRun.idleUntil(home::isFinishing, 10000);
        // The extra 6000 ms gives any late dialog or toast time to appear before the checks that
        // none is showing.
        PhoneRun.idle(6000);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.shownToastCount() == 0);

        EmoResult stored = (EmoResult) SerializableObject.readObject(PhoneRun.app(), "emoresult_key");
        assertEquals(mServer.getEmotionApi().requests("pulse").size(), 1);
        Intent main = PhoneRun.nextActivityIntent();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(stored.getRc_main(), main.getStringExtra("rc_main"));
        assertEquals(EmoMusicApplication.PlayMusicType.EMO_PULSE, ((EmoMusicApplication) PhoneRun.app()).getPlayMusicType());
        String sent = mWatch.lastItem(PublicConstant.HEART_RATE_EMO_RESULT_PATH).getString(PublicConstant.HEART_RATE_EMO_RESULT_KEY);
        assertTrue(sent.contains(stored.getResult_id()));
    }

    /**
     * With no Home open, pulse data still leads to a stored result, a matchMusic request for its
     * mood, playback in EMO_PULSE mode and a stop message to the watch.
     */
    @Test
    public void pulseWithNoHomeOpenPlaysItsMoodInTheBackground() {
        Wearable.addPeer(mWatch);
        DataMap heart = new DataMap();
        heart.putFloatArray(PublicConstant.HEART_RATE_ARRAY_KEY, new float[] {60, 62, 61});
        mWatch.putDataItem(mLink, PublicConstant.HEART_RATE_DATA_PATH, heart);
        PhoneRun.idleUntil(() -> mService.isPlayingMusic(), 20000);
        EmoResult stored = (EmoResult) SerializableObject.readObject(PhoneRun.app(), "emoresult_key");
        assertEquals(stored.getRc_main(), mServer.getMusicApi().requests("matchMusic").get(0).get("rc_main"));
        assertEquals(EmoMusicApplication.PlayMusicType.EMO_PULSE, ((EmoMusicApplication) PhoneRun.app()).getPlayMusicType());
        assertTrue(mWatch.mMessages.contains(PublicConstant.HEART_RATE_TEST_STOP_PATH));
    }

    @Test
    public void unreadablePulseIsAnErrorForTheWatch() {
        // An empty pulse array gives no emotion result. The phone answers on ERROR_PATH, closes
        // the dialog, keeps Home open and saves nothing.
        HomeActivity home = pulseTest(new float[0]);
        PhoneRun.idleUntil(() -> mWatch.lastItem(PublicConstant.ERROR_PATH) != null, 10000);
        PhoneRun.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertEquals(PhoneRun.app().getString(R.string.get_emo_result_error), mWatch.lastItem(PublicConstant.ERROR_PATH)
                .getString(PublicConstant.ERROR_KEY));
        assertFalse(home.isFinishing());
        assertEquals(null, SerializableObject.readObject(PhoneRun.app(), "emoresult_key"));
    }

    @Test
    public void homeClosedDuringAPulseTestClosesTheDialogAndUnbinds() {
        Wearable.addPeer(mWatch);
        // Built through an ActivityController so that the test can drive Home's lifecycle up to
        // destroy.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.activity_home_herat_rate).performClick();
        PhoneRun.idleUntil(() -> mWatch.mMessages.contains(PublicConstant.START_HEART_RATE_SERVICE_PATH), 2000);
        watchSays(PublicConstant.HEART_RATE_TEST_START_PATH);
        // Destroy comes while the dialog opened by the watch's start reply is still showing.
        home.pause().stop().destroy();
        PhoneRun.idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, shadowOf(PhoneRun.app()).getUnboundServiceConnections().size());
    }

    /**
     * No peer is added here, so the heart button finds no watch and the phone shows the
     * please_connect_your_watch toast.
     */
    @Test
    public void noWatchAsksToConnectOne() {
        PhoneRun.open(new Intent(PhoneRun.app(), HomeActivity.class)).findViewById(R.id.activity_home_herat_rate).performClick();
        PhoneRun.idle(6000);
        assertEquals(PhoneRun.app().getString(R.string.please_connect_your_watch), ShadowToast.getTextOfLatestToast());
        assertTrue(mWatch.mMessages.isEmpty());
    }
}
