/*
 * Exercises RateDetect end to end, with FaceRun playing the cameras and a face whose brightness
 * pulses. Each test makes a recognizer on a plain Activity and starts listening with a listener
 * that stores the monitored rates, the begin count and the final rate in fields. It then opens the
 * screen the SDK started and feeds frames. setUp clears the recognizer RateDetect keeps
 * statically, so each test starts fresh, and registers the back and front cameras before any
 * camera is opened.
 */
package com.beldetra.sdk.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldetra.music.PhoneRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's face heart-rate detection as a caller uses it: RateDetect opens the screen, the
 * front camera sees a face whose brightness pulses, and the listener gets the rates.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDetectTest {
    /**
     * Written by the listener's monitor callback; finalRateFollowsThePulse clears it between its
     * two runs.
     */
    private final List<Double> mRates = new ArrayList<>();
    private int mBegun;
    private String mFinalRate;

    @Before
    public void setUp() {
        FaceRun.freshProcess();
        FaceRun.cameras();
    }

    private ActivityController<FacedetectActivity> start() {
        // The init callback is ignored here; only the "user" parameter is set.
        RateDetect detect = RateDetect.createRecognizer(Robolectric.setupActivity(Activity.class), code -> { });
        detect.setParameter("user", "tester");
        detect.startRateListening(new EmoRateListener() {
            public void monitor(double rate) {
                mRates.add(rate);
            }

            public void beginDetect() {
                mBegun++;
            }

            public void endDetect(String rate) {
                mFinalRate = rate;
            }
        }, "1");
        // open builds the activity from the intent RateDetect just started, so it must come after
        // startRateListening.
        return FaceRun.open();
    }

    @Test
    public void finalRateFollowsThePulse() {
        for (int bpm : new int[] {62, 110}) {
            mRates.clear();
            ActivityController<FacedetectActivity> screen = start();
            // 60 s of frames per run, first at 62 bpm and then at 110 bpm: 30 monitored rates, the
            // last within 3 bpm and the final rate string within 2 bpm; for 62 bpm the last rate
            // must lie between 59 and 65.
            FaceRun.feed(screen.get(), bpm, 60);
            assertEquals(30, mRates.size());
            assertEquals(bpm, mRates.get(29), 3);
            assertEquals(bpm, Integer.parseInt(mFinalRate), 2);
            assertTrue(screen.get().isFinishing());
            FaceRun.close(screen);
        }
        // beginDetect fires once per run, and there are two runs.
        assertEquals(2, mBegun);
    }

    @Test
    public void withoutPulseTheScreenWaitsUntilThePersonLeaves() {
        ActivityController<FacedetectActivity> screen = start();
        // 40 s without a pulse give no callbacks at all, and the screen stays on "Testing..."
        // without finishing; only the back press closes it.
        FaceRun.feed(screen.get(), 0, 40);
        assertTrue(mRates.isEmpty());
        assertEquals(0, mBegun);
        assertNull(mFinalRate);
        assertTrue(PhoneRun.texts(screen.get()).contains("Testing..."));
        assertFalse(screen.get().isFinishing());

        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        FaceRun.close(screen);
    }

    @Test
    public void countdownRunsOnlyWhileThePulseIsSeen() throws InterruptedException {
        ActivityController<FacedetectActivity> screen = start();
        FaceRun.feed(screen.get(), 75, 6);
        // the first tick swaps the loading row for the time left
        PhoneRun.idleUntil(() -> PhoneRun.texts(screen.get()).startsWith("00:00:2"), 5000);

        // the pulse is lost for a while: the countdown stands still
        FaceRun.feed(screen.get(), 0, 12);
        String paused = PhoneRun.texts(screen.get());
        // A real sleep followed by a looper pass (idle(0)) still leaves the text unchanged, so the
        // countdown stood still while the pulse was missing.
        Thread.sleep(1500);
        PhoneRun.idle(0);
        assertEquals(paused, PhoneRun.texts(screen.get()));

        FaceRun.feed(screen.get(), 75, 8);
        PhoneRun.idleUntil(() -> !PhoneRun.texts(screen.get()).equals(paused), 5000);
        // Once the pulse returns, the text changes but still starts with "00:00:2", so the lost
        // seconds were not counted down.
        assertTrue(PhoneRun.texts(screen.get()).startsWith("00:00:2"));
        FaceRun.close(screen);
    }
}
