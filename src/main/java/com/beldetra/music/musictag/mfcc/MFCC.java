package com.beldetra.music.musictag.mfcc;

import com.beldetra.music.musictag.ffttools.RealDoubleFFT;

/**
 * Mel-frequency cepstral coefficients of a frame: power spectrum of fftLength samples,
 * numberOfFilters triangular filters spaced evenly on the mel scale from 0 Hz to half the
 * sampling rate, natural log of each filter's energy, DCT-II, then optional sinusoidal
 * liftering c[n] *= 1 + L/2 sin(pi n / L). With addEnergy, slot 0 holds the natural log of the
 * frame's energy instead of c[0].
 */
public class MFCC {

    // Filter energies below this count as this, so that silence has a finite log.
    private static final double ENERGY_FLOOR = 1e-10;

    private final int mNumberOfCoefficients;
    private final int mNumberOfFilters;
    private final int mFftLength;
    private final boolean mIsLifteringEnabled;
    private final int mLifteringCoefficient;
    private final boolean mAddEnergy;
    private final RealDoubleFFT mFft;
    // mFilters[m][k]: weight of spectrum bin k in filter m
    private final double[][] mFilters;

    public MFCC(int numberOfCoefficients, double samplingRate, int numberOfFilters, int fftLength,
                boolean isLifteringEnabled, int lifteringCoefficient, boolean addEnergy) {
        mNumberOfCoefficients = numberOfCoefficients;
        mNumberOfFilters = numberOfFilters;
        mFftLength = fftLength;
        mIsLifteringEnabled = isLifteringEnabled;
        mLifteringCoefficient = lifteringCoefficient;
        mAddEnergy = addEnergy;
        mFft = new RealDoubleFFT(fftLength);

        // Filter m rises from edge m to its centre, edge m+1, and falls to edge m+2.
        double maxMel = mel(samplingRate / 2);
        // n filters need n+2 edges evenly spaced in mel. For 44100 Hz and 40 filters, maxMel is
        // about 3923, so edges are about 95.7 mel apart and edge 1 is about 62 Hz.
        double[] edges = new double[numberOfFilters + 2];
        for (int i = 0; i < edges.length; i++) {
            edges[i] = hertz(maxMel * i / (numberOfFilters + 1));
        }
        // One weight per bin 0..fftLength/2, the same range as the power array in getParameters.
        mFilters = new double[numberOfFilters][fftLength / 2 + 1];
        for (int m = 0; m < numberOfFilters; m++) {
            for (int k = 0; k <= fftLength / 2; k++) {
                double f = k * samplingRate / fftLength;
                // The bounds are strict, so bins on the outer edges get weight 0. A filter whose
                // range holds no bin stays all zero and yields log(ENERGY_FLOOR).
                if (f > edges[m] && f < edges[m + 2]) {
                    // For a positive sampling rate the edges rise strictly, so neither denominator
                    // is zero.
                    mFilters[m][k] = f <= edges[m + 1] ? (f - edges[m]) / (edges[m + 1] - edges[m])
                            : (edges[m + 2] - f) / (edges[m + 2] - edges[m + 1]);
                }
            }
        }
    }

    private static double mel(double hertz) {
        return 2595 * Math.log10(1 + hertz / 700);
    }

    private static double hertz(double mel) {
        return 700 * (Math.pow(10, mel / 2595) - 1);
    }

    /**
     * The first fftLength samples of the frame (zeros after a shorter one), taken as given (any
     * window is the caller's); returns numberOfCoefficients values.
     */
    public double[] getParameters(double[] frame) {
        double[] x = new double[mFftLength];
        System.arraycopy(frame, 0, x, 0, Math.min(frame.length, mFftLength));
        // Energy is taken before the transform, since ft overwrites x in place. The copy above
        // keeps the caller's frame unchanged.
        double energy = 0;
        for (double sample : x) {
            energy += sample * sample;
        }
        mFft.ft(x);

        // Power of bin k from the packed transform
        double[] power = new double[mFftLength / 2 + 1];
        power[0] = x[0] * x[0];
        for (int k = 1; 2 * k < mFftLength; k++) {
            power[k] = x[2 * k - 1] * x[2 * k - 1] + x[2 * k] * x[2 * k];
        }
        if (mFftLength % 2 == 0) {
            power[mFftLength / 2] = x[mFftLength - 1] * x[mFftLength - 1];
        }

        double[] logEnergies = new double[mNumberOfFilters];
        for (int m = 0; m < mNumberOfFilters; m++) {
            double sum = 0;
            for (int k = 0; k < power.length; k++) {
                sum += mFilters[m][k] * power[k];
            }
            logEnergies[m] = Math.log(Math.max(sum, ENERGY_FLOOR));
        }

        double[] cepstrum = new double[mNumberOfCoefficients];
        for (int n = 0; n < mNumberOfCoefficients; n++) {
            double sum = 0;
            for (int m = 0; m < mNumberOfFilters; m++) {
                sum += logEnergies[m] * Math.cos(Math.PI * n * (m + 0.5) / mNumberOfFilters);
            }
            // The sqrt(2/M) scale is applied to every n, including 0.
            cepstrum[n] = Math.sqrt(2.0 / mNumberOfFilters) * sum;
            if (mIsLifteringEnabled) {
                cepstrum[n] *= 1 + mLifteringCoefficient / 2.0 * Math.sin(Math.PI * n / mLifteringCoefficient);
            }
        }
        if (mAddEnergy) {
            // This is the energy of the time samples, not of the filtered spectrum.
            cepstrum[0] = Math.log(Math.max(energy, ENERGY_FLOOR));
        }
        return cepstrum;
    }
}
