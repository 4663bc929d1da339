package com.beldetra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetra.music.modules.home.CameraActivity;
import com.beldetra.music.modules.home.HomeActivity;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.utils.SerializableObject;
import com.beldetra.sdk.netaccess.NetTransfer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

/**
 * Mood by camera photo: Home's camera button, the picture the device takes, the emotion server's
 * result and the main screen playing its mood; the failure path and the flash and facing buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraMoodTest.PictureCamera.class)
public class CameraMoodTest {

    /** The device's camera: a picture taken is the one the run supplied. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow for each Camera itself, so a test can't
         * reach the instance before the click; each test sets it before taking a picture.
         */
        static byte[] sPicture;
        /**
         * Records the camera that took the last picture, so tests can check whether its preview is
         * running.
         */
        static Camera sCamera;
        @RealObject
        Camera mRealCamera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            sCamera = mRealCamera;
            // Only the jpeg callback is called, synchronously with the supplied bytes; shutter and
            // raw are never called.
            jpeg.onPictureTaken(sPicture, mRealCamera);
        }
    }

    private StandInServer mServer;
    private EmoMusicApplication mApp;

    @Before
    public void startPhone() {
        mServer = PhoneRun.startPhone();
        mApp = (EmoMusicApplication) PhoneRun.app();
        // The device reports a camera and a flash for the screens under test.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The flash test expects the camera screen to open id 1, the front camera, first.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // Storage is mounted for every test; the no-storage test removes it only after the screen
        // is open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * Adds camera id with its facing and sensor orientation to the shadow's camera list.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** A landscape picture of one grey, as the camera gives it (JPEG). */
    private static byte[] picture(int grey, int width, int height) {
        // An ARGB_8888 bitmap filled with one grey and compressed as JPEG at quality 90;
        // picture(128, 640, 480), for example, gives a 640x480 mid-grey JPEG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(grey, grey, grey));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Opens Home, taps its camera button and returns the CameraActivity that the tap started.
     */
    private CameraActivity openCamera() {
        HomeActivity home = PhoneRun.open(new Intent(mApp, HomeActivity.class));
        home.findViewById(R.id.activity_home_camera).performClick();
        return PhoneRun.followNextActivity();
    }

    @Test
    public void pictureGivesTheServersMoodAndPlaysItsSongs() {
        // the last picture is larger than the screen (320x470) on one side only
        int[] greys = {20, 230, 128};
        // 640x480 exceeds the 320x470 screen on both sides, while 440x330 exceeds only its width
        // (440 > 320, 330 < 470).
        int[][] sizes = {{640, 480}, {640, 480}, {440, 330}};
        // Expected mood and song for each picture, matched by index.
        String[] moods = {"Y", "K", "C"};
        String[] songs = {"雨巷", "晴天小步", "湖心月"};
        for (int i = 0; i < greys.length; i++) {
            PictureCamera.sPicture = picture(greys[i], sizes[i][0], sizes[i][1]);
            openCamera().findViewById(R.id.activity_camera_take).performClick();
            // Waits up to 20 s for the next started activity, which is the main screen once the
            // server has answered.
            PhoneRun.idleUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null, 20000);
            MainActivity main = PhoneRun.followNextActivity();
            // The result is read from the object saved under emoresult_key, so the test checks
            // what was stored, not what was shown.
            EmoResult result = (EmoResult) SerializableObject.readObject(mApp, "emoresult_key");
            assertEquals(moods[i], result.getRc_main());
            assertEquals(EmoMusicApplication.PlayMusicType.EMO_CAMERA, mApp.getPlayMusicType());
            String song = songs[i];
            // Playback starts asynchronously; this waits until the service is playing the expected
            // song by name.
            PhoneRun.idleUntil(() -> mApp.getService().isPlayingMusic() && song.equals(mApp.getService().getCurrMusic().getName()), 20000);
            List<Map<String, String>> matches = mServer.getMusicApi().requests("matchMusic");
            // The most recent matchMusic request carried this picture's mood as rc_main.
            assertEquals(moods[i], matches.get(matches.size() - 1).get("rc_main"));
            assertEquals(song, ((TextView) main.findViewById(R.id.main_music_name)).getText().toString());
        }
        // Only the first face request is checked: it was sent with rc_type 0.
        assertEquals("0", mServer.getEmotionApi().requests("face").get(0).get("rc_type"));
    }

    @Test
    public void unreadableAnswerShowsTheErrorAndRestartsThePreview() {
        NetTransfer.URL_BELDETRA_EMOTION = mServer.getBaseUrl() + "/none";
        PictureCamera.sPicture = picture(128, 640, 480);
        openCamera().findViewById(R.id.activity_camera_take).performClick();
        // Read after the click, because takePicture has just stored the camera that took the
        // picture.
        Camera camera = PictureCamera.sCamera;
        // The preview stops as soon as the picture is taken.
        assertFalse(shadowOf(camera).isPreviewing());
        PhoneRun.idleUntil(() -> mApp.getString(R.string.get_emo_result_error).equals(ShadowToast.getTextOfLatestToast()), 20000);
        // After the error toast the preview is running again, and no next screen was started.
        assertTrue(shadowOf(camera).isPreviewing());
        assertNull(PhoneRun.nextActivityIntent());
    }

    @Test
    public void undecodablePictureShowsTheErrorAndRestartsThePreview() {
        // Three bytes that are no JPEG, so decoding the picture fails.
        PictureCamera.sPicture = new byte[] {1, 2, 3};
        openCamera().findViewById(R.id.activity_camera_take).performClick();
        PhoneRun.idleUntil(() -> shadowOf(PictureCamera.sCamera).isPreviewing(), 5000);
        assertEquals(mApp.getString(R.string.get_emo_result_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureWithNoStorageShowsTheErrorAndRestartsThePreview() {
        PictureCamera.sPicture = picture(128, 640, 480);
        CameraActivity camera = openCamera();
        // Storage is removed after the screen opened and before the click, so only handling the
        // picture meets the missing storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        camera.findViewById(R.id.activity_camera_take).performClick();
        PhoneRun.idleUntil(() -> shadowOf(PictureCamera.sCamera).isPreviewing(), 5000);
        assertEquals(mApp.getString(R.string.get_emo_result_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingWhileAPictureFailsShowsTheErrorOnly() {
        PictureCamera.sPicture = new byte[] {1, 2, 3};
        // Built directly instead of through Home, so the controller can pause and stop it.
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        camera.get().findViewById(R.id.activity_camera_take).performClick();
        // The screen is stopped before the failed picture is handled.
        camera.pause().stop();
        PhoneRun.idleUntil(() -> mApp.getString(R.string.get_emo_result_error).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // An extra 100 ms lets any late preview restart happen; the preview must stay off because
        // the screen is stopped.
        PhoneRun.idle(100);
        assertFalse(shadowOf(PictureCamera.sCamera).isPreviewing());
    }

    /** Supported flash modes of a camera; the device keeps one parameter set per camera. */
    private static Camera.Parameters flashModes(int id, String... modes) {
        // Opens and releases camera id only to reach its parameter set; because the device keeps
        // one set per camera, the returned object shows the flash mode the screen later sets on
        // that id.
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(modes);
        camera.release();
        return parameters;
    }

    @Test
    public void flashCyclesItsModesAndFacingSwitchesTheCamera() {
        // The front camera supports on and off; the back one supports auto, on, off and torch.
        Camera.Parameters front = flashModes(1, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF);
        Camera.Parameters back = flashModes(0, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON,
                Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        CameraActivity activity = openCamera();
        // The camera screen opened the front camera first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        View flash = activity.findViewById(R.id.activity_camera_flash);
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.activity_camera_layout);

        // front camera: off and on
        flash.performClick();
        // The first click selects off, the second on; the button's tag holds the icon shown.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, front.getFlashMode());
        assertEquals(R.drawable.activity_camera_flash_off, flash.getTag());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, front.getFlashMode());
        assertEquals(R.drawable.activity_camera_flash_open, flash.getTag());

        // the facing switch opens the back camera in a new preview
        View frontPreview = root.getChildAt(0);
        activity.findViewById(R.id.activity_camera_facing).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertNotSame(frontPreview, root.getChildAt(0));

        // back camera: each click reopens it, then auto, off, torch
        String[] modes = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH};
        // Expected back-camera mode and icon after each click; torch shows the same open icon as
        // on.
        int[] icons = {R.drawable.activity_camera_flash_auto, R.drawable.activity_camera_flash_off, R.drawable.activity_camera_flash_open};
        for (int i = 0; i < modes.length; i++) {
            View preview = root.getChildAt(0);
            flash.performClick();
            // Every flash click on the back camera puts a new preview view in place and reopens
            // camera 0.
            assertNotSame(preview, root.getChildAt(0));
            assertEquals(0, ShadowCamera.getLastOpenedCameraId());
            assertEquals(modes[i], back.getFlashMode());
            assertEquals(icons[i], flash.getTag());
        }
    }
}
