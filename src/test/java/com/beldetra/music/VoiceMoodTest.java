package com.beldetra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetra.music.modules.home.HomeActivity;
import com.beldetra.music.modules.home.VoiceActivity;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.utils.SerializableObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import java.util.Base64;

/**
 * Mood by voice: Home's voice button, a long press recording what the microphone hears, the bars,
 * the release with its loading dialog, the emotion server's result and the main screen playing
 * its mood; a recording the server cannot read shows the warning dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceMoodTest {

    private StandInServer mServer;
    private EmoMusicApplication mApp;

    @Before
    public void startPhone() {
        mServer = PhoneRun.startPhone();
        mApp = (EmoMusicApplication) PhoneRun.app();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** The microphone hears a 440 Hz tone of this amplitude for the given 16 kHz samples, then nothing. */
    private static void hear(int amplitude, int samples) {
        // A one-element array so the anonymous source can move the read position forward between
        // calls, since the local it captures must be effectively final.
        int[] position = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Returns at most what is left of the tone; once all samples are read it returns 0
                // and sleeps 5 ms, so a reader that keeps polling does not spin.
                int count = Math.min(size, samples - position[0]);
                if (count <= 0) {
                    SystemClock.sleep(5);
                    return 0;
                }
                for (int i = 0; i < count; i++, position[0]++) {
                    // Sample n is amplitude times sin(2π·440·n/16000): sample 0 is 0, the peak is
                    // ±amplitude (±2000 in these tests), and one cycle spans about 36.4 samples.
                    buffer[offset + i] = (short) (amplitude * Math.sin(position[0] * 2 * Math.PI * 440 / 16000));
                }
                return count;
            }
        });
    }

    private VoiceActivity openVoice() {
        HomeActivity home = PhoneRun.open(new Intent(mApp, HomeActivity.class));
        home.findViewById(R.id.activity_home_voice).performClick();
        return PhoneRun.followNextActivity();
    }

    /**
     * Down time, event time and position are all 0; only the up action matters to the screen.
     */
    private static void release(View root) {
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Whether the view draws anything. */
    private static boolean drawsSomething(View view) {
        // A new ARGB_8888 bitmap starts with every pixel 0, fully transparent, so any non-zero
        // pixel means the view drew something.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void recordingGivesTheServersMoodAndPlaysItsSongs() {
        // One second of tone: 16000 samples at 16 kHz, which as 16-bit samples is the 32000 bytes
        // of audio expected at the end.
        hear(2000, 16000);
        VoiceActivity voice = openVoice();
        View root = voice.findViewById(R.id.activity_voice_layout);
        // The bars are the second child of the display layout.
        View bars = ((ViewGroup) voice.findViewById(R.id.activity_voice_display_layout)).getChildAt(1);
        root.performLongClick();
        assertEquals(View.VISIBLE, bars.getVisibility());
        PhoneRun.idleUntil(() -> drawsSomething(bars), 20000);

        release(root);
        // Taken right after the release: the loading dialog must already be showing and carry the
        // loading text.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(mApp.getString(R.string.activity_voice_loading),
                ((TextView) loading.findViewById(R.id.dialog_loading_text)).getText().toString());

        // Peeking leaves the intent queued, so followNextActivity below can still take it.
        PhoneRun.idleUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null, 20000);
        MainActivity main = PhoneRun.followNextActivity();
        assertFalse(loading.isShowing());
        EmoResult result = (EmoResult) SerializableObject.readObject(mApp, "emoresult_key");
        assertEquals("W", result.getRc_main());
        assertEquals(EmoMusicApplication.PlayMusicType.EMO_VOICE, mApp.getPlayMusicType());
        // The server's result gives mood "W"; its song must then be downloaded and playing, so the
        // test waits for both.
        PhoneRun.idleUntil(() -> mApp.getService().isPlayingMusic() && "暖阳".equals(mApp.getService().getCurrMusic().getName()), 20000);
        assertEquals("暖阳", ((TextView) main.findViewById(R.id.main_music_name)).getText().toString());
        assertEquals(32000, Base64.getDecoder().decode(mServer.getEmotionApi().requests("voice").get(0).get("audio")).length);
    }

    @Test
    public void emptyRecordingShowsTheWarning() {
        // The microphone yields no samples at all, so the recording is empty.
        hear(2000, 0);
        VoiceActivity voice = openVoice();
        View root = voice.findViewById(R.id.activity_voice_layout);
        root.performLongClick();
        PhoneRun.idle(200);
        release(root);
        // The latest dialog may first be the loading dialog, so the test waits until the latest
        // one is the warning, identified by its OK button.
        PhoneRun.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_voice_ok) != null, 20000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The empty recording is still sent to the server once, and no screen is started after the
        // failed read.
        assertEquals(1, mServer.getEmotionApi().requests("voice").size());
        assertNull(PhoneRun.nextActivityIntent());
    }
}
