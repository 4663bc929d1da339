package com.beldetra.sdk.record;

/**
 * Events of a voice emotion recognition: speech start and end, the volume while recording, and
 * the server's answer.
 */
public interface EmotionVoiceListener {

    void onBeginOfSpeech();

    /**
     * 0..30, sent for each 0.1 s chunk, on the main thread.
     */
    void onVolumeChanged(int volume);

    void onEndOfSpeech();

    /**
     * "" when the server cannot be reached or answers with an error.
     */
    void onVoiceResult(String voiceResult);
}
