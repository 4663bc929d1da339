package com.beldetra.sdk.heartrate;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.beldetra.music.PhoneRun;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Plays the system's part for the face heart-rate screen: a phone's cameras, the screen that
 * RateDetect starts with its preview surface, and a face in front of the camera whose skin
 * brightness pulses, frame by frame while time passes.
 */
class FaceRun {
    private static final int FPS = 25;
    /**
     * A fixed seed makes the flicker, and so the measured rates, the same on every run.
     */
    private static final Random NOISE = new Random(7);

    /**
     * A fresh app process for each test: Robolectric keeps static fields from test to test, so
     * the recognizer that RateDetect keeps for the process is dropped.
     */
    static void freshProcess() {
        try {
            // Found by name: renaming the field in RateDetect makes every test fail here.
            Field recognizer = RateDetect.class.getDeclaredField("sRatedetect");
            recognizer.setAccessible(true);
            recognizer.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A back camera (0) and a front camera (1). */
    static void cameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1, so each id matches its facing.
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** Brings up the screen that the SDK started and creates its preview surface. */
    static ActivityController<FacedetectActivity> open() {
        ActivityController<FacedetectActivity> screen = Robolectric.buildActivity(FacedetectActivity.class,
                PhoneRun.nextActivityIntent()).setup().visible();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(cameraView(screen.get())).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks does not break the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return screen;
    }

    static CameraView cameraView(FacedetectActivity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Follows the screen's layout: the first child of the content's first child must be the
        // FrameView.
        ViewGroup column = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        return ((FrameView) column.getChildAt(0)).getCameraView();
    }

    /**
     * Sends the camera's preview frames for the given seconds, or until the camera is closed:
     * the face's brightness pulses at bpm (0: no pulse), with a little flicker.
     */
    static void feed(FacedetectActivity activity, double bpm, int seconds) {
        CameraView view = cameraView(activity);
        // Stops early once the screen has released its camera (mCamera null).
        for (int frame = 0; frame < seconds * FPS && view.mCamera != null; frame++) {
            Camera.Size size = view.mCamera.getParameters().getPreviewSize();
            // NV21 is a full-size luma plane plus a half-size chroma plane: 640x480 gives 307200 +
            // 153600 = 460800 bytes.
            byte[] nv21 = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(nv21, (byte) 60);
            Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
            double t = SystemClock.uptimeMillis() / 1000.0;
            // Brightness 120 swings by 6 at bpm/60 Hz (72 bpm gives 1.2 Hz), plus flicker with a
            // standard deviation of 2; bpm 0 leaves only the flicker.
            byte skin = (byte) Math.round(120 + 6 * Math.sin(2 * Math.PI * bpm / 60 * t) + 2 * NOISE.nextGaussian());
            // The face covers rows h/8 to 7h/8 and columns w/6 to 5w/6 of the luma plane.
            for (int y = size.height / 8; y < size.height * 7 / 8; y++) {
                Arrays.fill(nv21, y * size.width + size.width / 6, y * size.width + size.width * 5 / 6, skin);
            }
            shadowOf(view.mCamera).invokePreviewCallback(nv21);
            // 1000/25 = 40 ms between frames.
            PhoneRun.idle(1000 / FPS);
        }
    }

    /** The system's part when the screen has finished: it goes away. */
    static void close(ActivityController<FacedetectActivity> screen) {
        screen.pause().stop().destroy();
    }
}
