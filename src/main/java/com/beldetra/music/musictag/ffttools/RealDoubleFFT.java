package com.beldetra.music.musictag.ffttools;

/**
 * Forward FFT of n real samples, in place: X[k] = sum x[j] e^(-2 pi i j k / n), not scaled.
 * The result is packed as x[0] = Re X[0], then x[2k-1] = Re X[k] and x[2k] = Im X[k] for
 * k = 1 .. (n-1)/2, and for even n the last slot x[n-1] = Re X[n/2]. So slot i holds a part of
 * bin (i+1)/2, as Complex1D's real and imaginary parts interleaved.
 */
public class RealDoubleFFT {

    private final int mN;
    // cos and sin of 2 pi j / n
    private final double[] mCos;
    private final double[] mSin;
    private final double[] mRe;
    private final double[] mIm;

    public RealDoubleFFT(int n) {
        mN = n;
        mCos = new double[n];
        mSin = new double[n];
        for (int j = 0; j < n; j++) {
            mCos[j] = Math.cos(2 * Math.PI * j / n);
            mSin[j] = Math.sin(2 * Math.PI * j / n);
        }
        mRe = new double[n];
        mIm = new double[n];
    }

    /**
     * x needs at least n entries; only the first n are read and replaced. mRe and mIm are shared
     * scratch, so one instance must not run two transforms at once.
     */
    public void ft(double[] x) {
        transform(x, 0, 1, mN, 0);
        x[0] = mRe[0];
        for (int k = 1; 2 * k < mN; k++) {
            x[2 * k - 1] = mRe[k];
            x[2 * k] = mIm[k];
        }
        if (mN % 2 == 0) {
            x[mN - 1] = mRe[mN / 2];
        }
    }

    /**
     * Mixed-radix decimation in time: the m samples x[start + j * stride] are split by the
     * smallest factor p of m into p interleaved parts, each transformed into mRe/mIm from out
     * on, then combined: X[k] = sum over r of e^(-2 pi i r k / m) Y_r[k mod m/p].
     */
    private void transform(double[] x, int start, int stride, int m, int out) {
        if (m == 1) {
            mRe[out] = x[start];
            mIm[out] = 0;
            return;
        }
        // p is the smallest prime factor of m. For n = 2048 every level splits in two.
        int p = 2;
        while (m % p != 0) {
            p++;
        }
        int q = m / p;
        for (int r = 0; r < p; r++) {
            transform(x, start + r * stride, stride * p, q, out + r * q);
        }
        // Sums go to fresh arrays because the Y_r values still being read live in the same mRe/mIm
        // range.
        double[] re = new double[m];
        double[] im = new double[m];
        for (int k = 0; k < m; k++) {
            for (int r = 0; r < p; r++) {
                // e^(-2 pi i r k / m) = e^(-2 pi i (r k mod m) stride / n)
                int w = (r * k % m) * stride;
                double yRe = mRe[out + r * q + k % q];
                double yIm = mIm[out + r * q + k % q];
                re[k] += yRe * mCos[w] + yIm * mSin[w];
                im[k] += yIm * mCos[w] - yRe * mSin[w];
            }
        }
        System.arraycopy(re, 0, mRe, out, m);
        System.arraycopy(im, 0, mIm, out, m);
    }
}
