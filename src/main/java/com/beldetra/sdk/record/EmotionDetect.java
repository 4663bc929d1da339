package com.beldetra.sdk.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.beldetra.sdk.InitListener;
import com.beldetra.sdk.netaccess.NetTransfer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the voice and recognizes its emotion. startListening records from the microphone
 * (16 kHz mono 16-bit PCM) on its own thread until stopListening; the recording is then sent to
 * the emotion server through NetTransfer. The listener's calls arrive on the main thread.
 */
public class EmotionDetect {

    private static final String TAG = "EmotionDetect";
    private static final int SAMPLE_RATE = 16000;
    /** Samples per read, and per volume report: 0.1 s. */
    private static final int CHUNK = SAMPLE_RATE / 10;

    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /** Cleared by stopListening to end the current recording; each recording has its own. */
    private volatile AtomicBoolean mRecording;

    private EmotionDetect(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * A new recognizer; the listener is told at once that it is ready (0).
     */
    public static EmotionDetect createRecognizer(Context context, InitListener initListener) {
        EmotionDetect emotionDetect = new EmotionDetect(context);
        if (initListener != null) {
            initListener.onInit(0);
        }
        return emotionDetect;
    }

    /**
     * Starts recording; rcType goes to the server with the recording. keep leaves the recording
     * file (in the cache folder) after it is sent.
     */
    public void startListening(final EmotionVoiceListener listener, final String rcType, final boolean keep) {
        // Each call gets a fresh flag, so a thread that is still sending an earlier recording is
        // not restarted. stopListening clears only the latest flag.
        final AtomicBoolean recording = new AtomicBoolean(true);
        mRecording = recording;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(mContext.getCacheDir(), "voice_" + System.currentTimeMillis() + ".pcm");
                try {
                    // A recording failure is only logged. The end and result callbacks still
                    // follow, and a missing file makes recognizeVoice return "".
                    record(listener, file, recording);
                } catch (IOException e) {
                    Log.e(TAG, "record: " + e);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEndOfSpeech();
                    }
                });
                // Runs on this worker thread after onEndOfSpeech has been posted, so the listener
                // hears the end before the result.
                final String result = new NetTransfer().recognizeVoice(rcType, file.getAbsolutePath());
                if (!keep) {
                    // With keep, files stay in the cache folder under a millisecond timestamp
                    // name, one per recording.
                    file.delete();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVoiceResult(result);
                    }
                });
            }
        }, "EmotionDetect").start();
    }

    /**
     * Ends the recording, which is then sent; does nothing when not recording.
     */
    public void stopListening() {
        if (mRecording != null) {
            mRecording.set(false);
        }
    }

    private void record(final EmotionVoiceListener listener, File file, AtomicBoolean recording) throws IOException {
        // The buffer holds at least one chunk (3200 bytes), even when the device minimum is
        // smaller.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), CHUNK * 2);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        FileOutputStream out = new FileOutputStream(file);
        try {
            audioRecord.startRecording();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBeginOfSpeech();
                }
            });
            short[] samples = new short[CHUNK];
            byte[] bytes = new byte[CHUNK * 2];
            while (recording.get()) {
                // Blocks until samples arrive. Zero or a negative error code is skipped, and the
                // flag is checked again.
                int count = audioRecord.read(samples, 0, CHUNK);
                if (count <= 0) {
                    continue;
                }
                double squares = 0;
                for (int i = 0; i < count; i++) {
                    squares += (double) samples[i] * samples[i];
                    // Little-endian, low byte first: the sample 0x1234 becomes 0x34, 0x12.
                    bytes[i * 2] = (byte) samples[i];
                    bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
                }
                out.write(bytes, 0, count * 2);
                // Divides by the samples actually read, which is never zero here.
                final int volume = volume(squares / count);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVolumeChanged(volume);
                    }
                });
            }
        } finally {
            out.close();
            // stop only after recording has started; release always runs.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
        }
    }

    /**
     * Volume 0..30 from the mean square of the samples: a third of the level in dB, so full scale
     * (90 dB) gives 30 and silence 0.
     */
    private static int volume(double meanSquare) {
        // Mean squares of 1 or less map to 0 dB, which avoids log10(0). A full-scale square of
        // 32767² ≈ 1.07e9 gives about 90.3 dB, which rounds to 30. An RMS of 1000 gives 60 dB,
        // which is 20.
        double db = meanSquare > 1 ? 10 * Math.log10(meanSquare) : 0;
        return (int) Math.min(30, Math.round(db / 3));
    }
}
