package com.beldetra.music.views;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

/**
 * The camera preview surface.
 */
public class CameraPreview extends SurfaceView {

    public CameraPreview(Context context, Camera camera, int width, int height, int rotationDegrees) {
        super(context);
        throw new UnsupportedOperationException("not written yet");
    }
}
