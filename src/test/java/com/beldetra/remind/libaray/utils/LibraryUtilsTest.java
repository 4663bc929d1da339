/*
 * Tests two library utilities under Robolectric. The first is SerializableObject saving an object
 * under a key in the application context and reading it back. The second is CountDownTimer pausing
 * and resuming, driven by idling the main looper so its ticks run on simulated time.
 */
package com.beldetra.remind.libaray.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.beldetra.remind.libaray.entitys.EmoResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryUtilsTest {

    @Test
    public void savedObjectReadsBackAndMissingKeyIsNull() {
        Context context = RuntimeEnvironment.getApplication();
        EmoResult result = new EmoResult();
        result.setRc_main("K");
        result.setServertime("20261212101500");
        SerializableObject.saveObject(context, result, "emoresult_key");

        EmoResult read = (EmoResult) SerializableObject.readObject(context, "emoresult_key");
        assertEquals("K", read.getRc_main());
        assertEquals("20261212101500", read.getServertime());
        // A key that was never saved reads back as null rather than throwing.
        assertNull(SerializableObject.readObject(context, "no_such_key"));
    }

    @Test
    public void pausedTimerKeepsItsRemainingTime() {
        final List<Long> remains = new ArrayList<>();
        // A one-element array lets the anonymous listener increment the count.
        final int[] finished = {0};
        CountDownTimer timer = new CountDownTimer();
        // 3000 ms in total with 1000 ms ticks: each tick reports the time left, so the first tick,
        // after one second, reports 2000.
        timer.setTotalTime(3000);
        timer.setIntervalTime(1000);
        timer.setTimerLiener(new CountDownTimer.TimeListener() {
            @Override
            public void onInterval(long totalTime, long remainTime) {
                remains.add(remainTime);
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }
        });
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of(2000L), remains);

        timer.pause();
        // While paused, 5 s of looper time produce no tick and no finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, remains.size());
        assertEquals(0, finished[0]);

        timer.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // After resume, the remaining 2000 ms give ticks at 1000 and 0 and a single onFinish, so
        // the paused time was not counted.
        assertEquals(List.of(2000L, 1000L, 0L), remains);
        assertEquals(1, finished[0]);
    }
}
