/*
 * Drives the watch app under Robolectric, with WearRun.Phone as the connected peer and a simulated
 * heart-rate sensor. Each test starts the app and MainActivity, then starts a pulse test either
 * from the test page or from a phone message. It feeds sensor values and checks what the phone
 * receives and what the watch shows. The phone peer records message paths in mMessages and
 * heart-rate data items in mHeartData, and measure reads the first of those items.
 */
package com.beldetra.music.wear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetra.music.PhoneRun;
import com.beldetra.music.R;
import com.beldetra.music.modules.HomeFragment;
import com.beldetra.music.modules.MainActivity;
import com.beldetra.music.modules.TestEmoFragment;
import com.beldetra.music.modules.TestingEmoActivity;
import com.beldetra.remind.libaray.constant.PublicConstant;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.entitys.MusicData;
import com.beldetra.remind.libaray.utils.SerializableObject;
import com.mobvoi.android.wearable.DataMap;
import com.mobvoi.android.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The watch's pulse test, with the test playing the phone and the heart-rate sensor.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WatchPulseTest {
    /**
     * The fake phone peer shared by setup and every test; its two synchronized lists collect what
     * the watch sends.
     */
    private final WearRun.Phone mPhone = new WearRun.Phone();
    private MainActivity mMain;

    @Before
    public void startWatch() {
        // Must run before anything touches the application, because the class loads it lazily and
        // the sensor has to exist when the app starts.
        WearRun.addHeartRateSensor();
        Wearable.addPeer(mPhone);
        WearRun.startServices();
        mMain = PhoneRun.launch(MainActivity.class);
        // The second call starts any services MainActivity asked for while launching; the first
        // call only covers those requested during the application's creation.
        WearRun.startServices();
    }

    @After
    public void stop() {
        // Peers are held statically by Wearable, so they are cleared to keep one test's phone out
        // of the next.
        Wearable.clearPeers();
    }

    /** The person taps the test page; the test screen opens. */
    private ActivityController<TestingEmoActivity> tapTest() {
        // The click starts the test activity; followNext waits up to 5 s for that intent and opens
        // it.
        WearRun.page(mMain, TestEmoFragment.class).getView().performClick();
        return WearRun.followNext();
    }

    /** The sensor reads the values 10 s apart; 30 s after the first valid one the watch sends them. */
    private float[] measure(float... bpms) {
        // Cleared so that index 0 is the data item from this measurement, not from an earlier one.
        mPhone.mHeartData.clear();
        for (float bpm : bpms) {
            WearRun.pulse(bpm);
            // Readings are 10 s apart; for example, measure(70, 0, 90) sends three values over 30
            // s, then waits up to 30 s more for the data item.
            PhoneRun.idle(10000);
        }
        PhoneRun.idleUntil(() -> !mPhone.mHeartData.isEmpty(), 30000);
        // Only the first heart-rate item is read; its float array holds the values the watch kept.
        return mPhone.mHeartData.get(0).getFloatArray(PublicConstant.HEART_RATE_ARRAY_KEY);
    }

    @Test
    public void pulseTestShowsThePhonesResult() {
        ActivityController<TestingEmoActivity> testing = tapTest();
        // The zero reading is dropped: 70, 0, 90 arrive as {70, 90}, compared with a delta of 0.
        assertArrayEquals(new float[] {70, 90}, measure(70, 0, 90), 0);

        EmoResult result = new EmoResult();
        result.setRc_main("K");
        result.setServertime("20240102153000");
        // The mood result goes back as a data item; a second later the test screen has set
        // RESULT_OK.
        mPhone.sendResult(result);
        PhoneRun.idle(1000);
        assertEquals(Activity.RESULT_OK, shadowOf(testing.get()).getResultCode());
        // closeFinished hands the result to MainActivity, which in turn starts the new
        // MainActivity checked below.
        WearRun.closeFinished(testing, mMain);

        MainActivity shown = PhoneRun.followNextActivity();
        HomeFragment home = WearRun.page(shown, HomeFragment.class);
        TextView time = (TextView) home.getView().findViewById(R.id.fragment_widget_home_emo_latest_time);
        // The home page shows the result's server time through the update string, and the portrait
        // has a drawable with positive width.
        assertEquals(shown.getString(R.string.fragment_widget_home_emo_latest_update, "01/02 15:30"), time.getText().toString());
        ImageView portrait = (ImageView) home.getView().findViewById(R.id.fragment_widget_home_emo_portrait);
        assertTrue(portrait.getDrawable().getIntrinsicWidth() > 0);
        // The result is also stored under EMORESULT_KEY and read back through SerializableObject.
        assertEquals("K", ((EmoResult) SerializableObject.readObject(shown, PublicConstant.EMORESULT_KEY)).getRc_main());
    }

    @Test
    public void noPhoneShowsTheToast() {
        // With no peer, the tap only shows a toast within 2 s and starts no activity.
        Wearable.clearPeers();
        WearRun.page(mMain, TestEmoFragment.class).getView().performClick();
        PhoneRun.idleUntil(() -> ShadowToast.getLatestToast() != null, 2000);
        assertEquals(mMain.getString(R.string.please_connect_your_phone), ShadowToast.getTextOfLatestToast());
        assertNull(PhoneRun.nextActivityIntent());
    }

    @Test
    public void noPulseFor45SecondsFails() {
        ActivityController<TestingEmoActivity> testing = tapTest();
        WearRun.pulse(0);
        PhoneRun.idle(44000);
        assertFalse(testing.get().isFinishing());
        // At 44 s the screen is still open; by 45.5 s it has finished with RESULT_CANCELED, shown
        // the failure toast and sent the stop path to the phone.
        PhoneRun.idle(1500);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(testing.get()).getResultCode());
        assertTrue(testing.get().isFinishing());
        assertEquals(mMain.getString(R.string.detection_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(mPhone.mMessages.contains(PublicConstant.HEART_RATE_TEST_STOP_PATH));
        WearRun.closeFinished(testing, mMain);
    }

    @Test
    public void backTestWithoutASongMeasuresNothing() {
        // A back-test item whose DataMap carries no song asset leaves the sensor without any
        // listener.
        mPhone.putDataItem(WearRun.watch().getService(), PublicConstant.MUSIC_DATA_BACK_TEST, new DataMap());
        PhoneRun.idle(1000);
        assertTrue(new ShadowSensorManager().getListeners().isEmpty());
    }

    @Test
    public void phoneStartsATestAndABackTest() {
        // A start message from the phone opens the test screen just as the tap does, and the watch
        // reports the start path back.
        mPhone.say(PublicConstant.START_HEART_RATE_SERVICE_PATH);
        ActivityController<TestingEmoActivity> testing = WearRun.followNext();
        assertArrayEquals(new float[] {66}, measure(66), 0);
        assertTrue(mPhone.mMessages.contains(PublicConstant.HEART_RATE_TEST_START_PATH));
        testing.get().finish();
        // The phone-started screen has no caller, so null skips delivering a result.
        WearRun.closeFinished(testing, null);

        // at a song's halfway point the phone asks for a back-test: the watch measures without a screen
        MusicData song = new MusicData();
        song.setMusic_id("703");
        mPhone.sendMusic(PublicConstant.MUSIC_DATA_BACK_TEST, song);
        // The song sent with the back-test comes back in the heart-rate item's asset, so its music
        // id still reads 703.
        assertArrayEquals(new float[] {72, 74}, measure(72, 74), 0);
        DataMap heart = mPhone.mHeartData.get(0);
        assertEquals("703", ((MusicData) SerializableObject.byte2Object(mMain,
                heart.getAsset(PublicConstant.MUSIC_DATA_TRAN_KEY).getData())).getMusic_id());
    }
}
