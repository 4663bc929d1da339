package com.beldetra.music.musictag.ffttools;

/**
 * Forward FFT of real samples, in place.
 */
public class RealDoubleFFT {

    public RealDoubleFFT(int n) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void ft(double[] x) {
        throw new UnsupportedOperationException("not written yet");
    }
}
