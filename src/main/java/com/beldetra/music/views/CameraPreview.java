package com.beldetra.music.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * The camera preview surface. It picks the camera's preview size nearest to its own shape and
 * starts the preview once the surface exists; the owner releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    private Camera mCamera;

    /**
     * width x height is the view's size; rotationDegrees is the display orientation set on the
     * camera, whose preview sizes are in sensor orientation.
     */
    public CameraPreview(Context context, Camera camera, int width, int height, int rotationDegrees) {
        super(context);
        mCamera = camera;
        // At 90 or 270 degrees the view's sides are swapped against the sensor's. For example, a
        // 480x640 view at 90 degrees looks for 640/480 ≈ 1.33.
        boolean turned = rotationDegrees % 180 != 0;
        float aspect = turned ? (float) height / width : (float) width / height;
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        // A null list leaves the camera's current preview size in place.
        for (int i = 0; sizes != null && i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            // nearest shape first, then the larger size
            if (best == null || Math.abs((float) size.width / size.height - aspect) < Math.abs((float) best.width / best.height - aspect)
                    || ((float) size.width / size.height == (float) best.width / best.height && size.width > best.width)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        // The preview starts only in surfaceCreated, once the holder has a surface.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            // If display setup fails, this is only logged and the preview is not started.
            Log.d(TAG, "error:" + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The camera's owner stops and releases it, so nothing is done here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
