package com.beldetra.sdk.heartrate;

import android.app.Activity;

import com.beldetra.music.PhoneRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The SDK's face heart-rate detection (see README): a caller's screen asks RateDetect for the
 * rate; the run plays the phone, whose front camera sees a face pulsing at 72 beats a minute, and
 * prints what the caller's listener receives.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDetectExample {

    @Test
    public void run() {
        // the phone: a back and a front camera
        FaceRun.cameras();

        // the caller's part
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The init callback's code is printed as it arrives.
        RateDetect detect = RateDetect.createRecognizer(caller, code -> System.out.println("onInit: " + code));
        detect.setParameter("platform", "example");
        detect.setParameter("user", "user1");
        detect.setParameter("password", "secret");
        // Listening asks for the detection screen; FaceRun.open() then brings it up from that
        // request.
        detect.startRateListening(new EmoRateListener() {
            public void monitor(double rate) {
                System.out.printf("monitor: %.1f%n", rate);
            }

            public void beginDetect() {
                System.out.println("beginDetect");
            }

            public void endDetect(String rate) {
                System.out.println("endDetect: " + rate);
            }
        }, "1");

        // the system's part: the screen RateDetect started, and a face at 72 bpm before its camera
        ActivityController<FacedetectActivity> screen = FaceRun.open();
        System.out.println("fed pulse: 72 bpm");
        FaceRun.feed(screen.get(), 72, 10);
        // Prints the screen's texts 10 s into the measurement.
        System.out.print(PhoneRun.texts(screen.get()));
        // 50 more seconds, 60 in all, which RateDetectTest shows is enough for the screen to
        // finish itself.
        FaceRun.feed(screen.get(), 72, 50);
        System.out.println("screen closed: " + screen.get().isFinishing());
        FaceRun.close(screen);
    }
}
