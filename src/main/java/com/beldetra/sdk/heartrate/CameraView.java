package com.beldetra.sdk.heartrate;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The front camera preview that the face heart-rate detection reads: the brightness of the face
 * box that FaceRectView outlines rises and falls with the pulse. Once a second it estimates the
 * rate from the last seconds of that signal and posts it to RateDetect.MsgHandler (110). The
 * first pulse found begins the detection and the screen's countdown, which waits while no pulse
 * is seen; after 30 seconds with a pulse it posts the mean rate (120), which closes the screen.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CameraView";
    private static final int WINDOW_MS = 10000;      // signal used for one estimate
    private static final int MIN_WINDOW_MS = 5000;   // signal needed before the first estimate
    private static final int STEP_MS = 10;           // resampling step of the signal
    private static final int MEASURE_SECONDS = 30;   // the screen's countdown
    private static final double MIN_CORRELATION = 0.5;

    Camera mCamera;                                  // null until the surface is made and after release
    private RateDetect.MsgHandler mHandler = new RateDetect.MsgHandler(Looper.getMainLooper());
    private int mWidth, mHeight;
    private int mFrameWidth, mFrameHeight;
    /**
     * Sample times (uptime in ms, strictly rising) and face-box brightness, kept to the last
     * WINDOW_MS.
     */
    private List<Long> mTimes = new ArrayList<Long>();
    private List<Double> mValues = new ArrayList<Double>();
    /**
     * One rate for each second in which a pulse is found; MEASURE_SECONDS of them end the
     * measurement.
     */
    private List<Double> mRates = new ArrayList<Double>();
    /**
     * Uptime of the last estimate. It is 0 at first, so the first full window is estimated at
     * once.
     */
    private long mLastEstimate;
    private boolean mCounting;

    public CameraView(Context context, Map param, String rc_type) {
        super(context);
        // width and height arrive as strings, and height must be present whenever width is.
        if (param.containsKey("width")) {
            mWidth = Integer.parseInt((String) param.get("width"));
            mHeight = Integer.parseInt((String) param.get("height"));
        } else {
            mWidth = getResources().getDisplayMetrics().widthPixels;
            mHeight = getResources().getDisplayMetrics().heightPixels;
        }
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera 0 is used when there is no front camera.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        mCamera = Camera.open(cameraId);
        // Upright in portrait; the front camera's picture is mirrored.
        mCamera.setDisplayOrientation((360 - info.orientation % 360) % 360);
        // The preview size whose shape is nearest to the view's.
        Camera.Parameters parameters = mCamera.getParameters();
        // Long side over short, compared with size.width/size.height. For example, a 720x1280 view
        // gives 1.78.
        float viewRatio = (float) Math.max(mWidth, mHeight) / Math.min(mWidth, mHeight);
        // The current size is kept unless another is strictly nearer.
        Camera.Size best = parameters.getPreviewSize();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (Math.abs((float) size.width / size.height - viewRatio) < Math.abs((float) best.width / best.height - viewRatio)) {
                best = size;
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        mCamera.setParameters(parameters);
        // The frame size is needed to index the NV21 buffers in onPreviewFrame.
        mFrameWidth = best.width;
        mFrameHeight = best.height;
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "preview display: " + e.getMessage());
        }
        // Each new surface starts a new measurement.
        mTimes.clear();
        mValues.clear();
        mRates.clear();
        mCounting = false;
        // The callback is set before startPreview so no early frame is missed.
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is removed first so no frame reaches a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The person has left the screen.
        if (!FacedetectActivity.Faceresumetag) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Frames without a newer time are dropped to keep times strictly rising; estimateRate
        // divides by their differences.
        if (!mTimes.isEmpty() && now <= mTimes.get(mTimes.size() - 1)) {
            return;
        }
        // Mean luma (the NV21 Y plane) of the face box: the middle three fifths of each axis,
        // as FaceRectView draws it; the same part of the frame in any rotation or mirroring.
        long sum = 0;
        for (int y = mFrameHeight / 5; y < mFrameHeight * 4 / 5; y++) {
            for (int x = mFrameWidth / 5; x < mFrameWidth * 4 / 5; x++) {
                // & 0xff reads the byte as luma 0..255.
                sum += data[y * mFrameWidth + x] & 0xff;
            }
        }
        mTimes.add(now);
        // The sum is divided by the box's pixel count. For example, a 640x480 frame gives columns
        // 128..511 and rows 96..383, which is 384 x 288 = 110592 pixels.
        mValues.add((double) sum / ((mFrameHeight * 4 / 5 - mFrameHeight / 5) * (mFrameWidth * 4 / 5 - mFrameWidth / 5)));
        // At most WINDOW_MS of signal is kept, and the newest sample always stays.
        while (now - mTimes.get(0) > WINDOW_MS) {
            mTimes.remove(0);
            mValues.remove(0);
        }
        // An estimate needs at least MIN_WINDOW_MS of signal and a second since the last one.
        if (now - mTimes.get(0) < MIN_WINDOW_MS || now - mLastEstimate < 1000) {
            return;
        }
        mLastEstimate = now;
        double rate = estimateRate();
        if (rate == 0) {
            // No pulse in the box: the countdown waits for it.
            if (mCounting) {
                FacedetectActivity.detect.pauseCountDown();
            }
            return;
        }
        if (mCounting) {
            FacedetectActivity.detect.restartCountDown();
        } else {
            // Only the first pulse starts the countdown and the detection.
            mCounting = true;
            FacedetectActivity.detect.startCountDown();
            FacedetectActivity.recoginze_listener.beginDetect();
        }
        mRates.add(rate);
        // Message 110 carries each rate as a Double.
        mHandler.obtainMessage(110, rate).sendToTarget();
        // Seconds with no pulse add no rate, so this can take longer than 30 seconds.
        if (mRates.size() == MEASURE_SECONDS) {
            double total = 0;
            for (double r : mRates) {
                total += r;
            }
            // The camera is released first so no later frame adds rates after the result.
            releaseCamera();
            // Message 120 carries the rounded mean as text; for example, a mean of 72.6 gives
            // "73".
            mHandler.obtainMessage(120, String.valueOf(Math.round(total / mRates.size()))).sendToTarget();
        }
    }

    /**
     * Beats per minute of the signal's period between 40 and 180 bpm, by autocorrelation of the
     * signal resampled every STEP_MS; 0 when no period stands out.
     */
    private double estimateRate() {
        long start = mTimes.get(0);
        // For example, a 10-second window gives n = 1000 points.
        int n = (int) ((mTimes.get(mTimes.size() - 1) - start) / STEP_MS);
        double[] x = new double[n];
        double mean = 0;
        for (int i = 0, j = 0; i < n; i++) {
            long t = start + (long) i * STEP_MS;
            // j + 1 stays in range because every t is before the last sample time.
            while (mTimes.get(j + 1) < t) {
                j++;
            }
            long t0 = mTimes.get(j), t1 = mTimes.get(j + 1);
            // Linear interpolation between the samples around t; t1 > t0 because times rise
            // strictly.
            x[i] = mValues.get(j) + (mValues.get(j + 1) - mValues.get(j)) * (t - t0) / (t1 - t0);
            mean += x[i] / n;
        }
        for (int i = 0; i < n; i++) {
            x[i] -= mean;
        }
        // minLag = 33 (330 ms, about 182 bpm) and maxLag = 150 (1500 ms, 40 bpm), with integer
        // division.
        int minLag = 60000 / 180 / STEP_MS, maxLag = 60000 / 40 / STEP_MS;
        // Lags one step outside the range are computed so the end lags can be tested as peaks.
        double[] r = new double[maxLag + 2];
        double best = 0;
        for (int lag = minLag - 1; lag <= maxLag + 1; lag++) {
            double xy = 0, xx = 0, yy = 0;
            for (int i = 0; i + lag < n; i++) {
                xy += x[i] * x[i + lag];
                xx += x[i] * x[i];
                yy += x[i + lag] * x[i + lag];
            }
            // Normalized correlation in -1..1; 0 when either part is flat.
            r[lag] = xx > 0 && yy > 0 ? xy / Math.sqrt(xx * yy) : 0;
            best = Math.max(best, r[lag]);
        }
        if (best < MIN_CORRELATION) {
            return 0;
        }
        // The shortest lag that peaks near the best one is the period (its multiples peak too).
        for (int lag = minLag; lag <= maxLag; lag++) {
            if (r[lag] >= r[lag - 1] && r[lag] >= r[lag + 1] && r[lag] >= best * 0.9) {
                // For example, lag 80 gives 60000 / 800 = 75 bpm.
                return 60000.0 / (lag * STEP_MS);
            }
        }
        // No local peak inside the range, for example when the best lag lies just outside it.
        return 0;
    }
}
