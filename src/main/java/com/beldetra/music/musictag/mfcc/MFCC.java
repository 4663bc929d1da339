package com.beldetra.music.musictag.mfcc;

/**
 * Mel-frequency cepstral coefficients of a frame.
 */
public class MFCC {

    public MFCC(int numberOfCoefficients, double samplingRate, int numberOfFilters, int fftLength,
                boolean isLifteringEnabled, int lifteringCoefficient, boolean addEnergy) {
        throw new UnsupportedOperationException("not written yet");
    }

    public double[] getParameters(double[] frame) {
        throw new UnsupportedOperationException("not written yet");
    }
}
