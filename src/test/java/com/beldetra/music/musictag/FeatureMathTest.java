package com.beldetra.music.musictag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldetra.music.entitys.Music;
import com.beldetra.music.musictag.ffttools.RealDoubleFFT;
import com.beldetra.music.musictag.mfcc.MFCC;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The math behind the extracted features: the FFT's packed spectrum, a frame's MFCCs, volume,
 * pitch notes, noise filtering and averages.
 */
public class FeatureMathTest {

    /**
     * n samples making exactly `bin` whole cycles, so all energy falls on FFT bin `bin`.
     */
    private static double[] tone(int n, int bin, double amplitude, boolean sine) {
        double[] x = new double[n];
        for (int j = 0; j < n; j++) {
            double phase = 2 * Math.PI * bin * j / n;
            x[j] = amplitude * (sine ? Math.sin(phase) : Math.cos(phase));
        }
        return x;
    }

    @Test
    public void fftPutsEachSineAtItsBin() {
        // 0.25 + cos at bin 20 + 0.5 sin at bin 7: Re X0 = n/4, Re X20 = n/2, Im X7 = -n/4
        double[] x = tone(2048, 20, 1, false);
        double[] sine = tone(2048, 7, 0.5, true);
        for (int j = 0; j < x.length; j++) {
            x[j] += sine[j] + 0.25;
        }
        // Transforms in place.
        new RealDoubleFFT(2048).ft(x);
        for (int i = 0; i < x.length; i++) {
            // Packed slots: 0 is Re X0, then Re Xk at 2k-1 and Im Xk at 2k. Bin 20's real part is
            // at 39 and bin 7's imaginary part at 14.
            assertEquals("slot " + i, i == 0 ? 512 : i == 39 ? 1024 : i == 14 ? -512 : 0, x[i], 1e-9);
        }

        // a length with the factor 3; the alternating samples are the last slot's bin n/2
        double[] y = tone(12, 2, 1, false);
        for (int j = 0; j < y.length; j++) {
            y[j] += j % 2 == 0 ? 1 : -1;
        }
        new RealDoubleFFT(12).ft(y);
        for (int i = 0; i < y.length; i++) {
            // Bin 2's real part is at slot 3 (n/2 = 6). The real bin n/2 sits in the last slot
            // with value n = 12.
            assertEquals("slot " + i, i == 3 ? 6 : i == 11 ? 12 : 0, y[i], 1e-9);
        }
    }

    @Test
    public void noiseFilterDropsOnlyTheOutlier() {
        // Nineteen readings of 100 and one of 130; only the 130 goes, and order is kept.
        ArrayList<Object> series = new ArrayList<Object>(Collections.nCopies(19, 100));
        series.add(130);
        new MusicProcess(new Music()).dealnoise(series);
        assertEquals(Collections.nCopies(19, 100), series);
    }

    @Test
    public void silentFrameHasVolumeZero() {
        MusicProcess process = new MusicProcess(new Music());
        process.dbjs();
        // The frame of a process just built must give exactly 0.
        assertEquals(0, process.frameDb);
    }

    @Test
    public void pitchOnARangeBoundaryHasANote() {
        // 290 lies on a range boundary and must still map to a note.
        assertEquals("-2", new MusicPitch().getPitch(290));
    }

    @Test
    public void averagesKeepFractionsAndRepeat() {
        Music song = new Music();
        song.setMp3Jz(Arrays.asList("1.5", "2.5"));
        song.setMp3Hz(Arrays.asList("1.5", "2.5"));
        for (int call = 0; call < 2; call++) {
            // (1.5 + 2.5) / 2 = 2 needs the fractions. Truncating first gives (1 + 2) / 2 = 1. A
            // second call must give the same.
            assertEquals(2, song.get_avg_jz());
            assertEquals(2, song.get_avg_hz());
        }
    }

    @Test
    public void mfccOfKnownFrames() {
        // 13 coefficients, 44.1 kHz, 40 mel filters, 2048-sample frames.
        MFCC mfcc = new MFCC(13, 44100.0, 40, 2048, true, 2048, true);
        // one unit sample: flat spectrum, energy 1; the wider high filters catch more of it
        double[] impulse = new double[2048];
        impulse[0] = 1;
        double[] unit = mfcc.getParameters(impulse);
        assertEquals(13, unit.length);
        // An impulse has magnitude 1 in every bin, so the log energy is ln 1 = 0.
        assertEquals(0, unit[0], 1e-9);
        assertTrue(unit[1] < 0);
        // three times louder moves only the log energy, by ln 9
        impulse[0] = 3;
        double[] louder = mfcc.getParameters(impulse);
        // Amplitude 3 gives energy 9, so coefficient 0 is ln 9 ≈ 2.197. Coefficients 1-12 must not
        // move.
        assertEquals(Math.log(9), louder[0], 1e-9);
        for (int n = 1; n < 13; n++) {
            assertEquals(unit[n], louder[n], 1e-9);
        }
        // a low tone (215 Hz) leans the mel spectrum low, a high one (8.6 kHz) high
        assertTrue(mfcc.getParameters(tone(2048, 10, 1, true))[1] > 0);
        assertTrue(mfcc.getParameters(tone(2048, 400, 1, true))[1] < 0);
    }
}
