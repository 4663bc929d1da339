package com.beldetra.sdk.record;

import android.content.Context;

import com.beldetra.sdk.InitListener;

/**
 * Records the voice and recognizes its emotion.
 */
public class EmotionDetect {

    public static EmotionDetect createRecognizer(Context context, InitListener initListener) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void startListening(EmotionVoiceListener listener, String rcType, boolean keep) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void stopListening() {
        throw new UnsupportedOperationException("not written yet");
    }
}
