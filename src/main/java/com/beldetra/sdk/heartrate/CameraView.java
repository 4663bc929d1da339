package com.beldetra.sdk.heartrate;

import android.content.Context;
import android.view.SurfaceView;

import java.util.Map;

/**
 * The front camera preview that the face heart-rate detection reads.
 */
public class CameraView extends SurfaceView {

    public CameraView(Context context, Map param, String rc_type) {
        super(context);
        throw new UnsupportedOperationException("not written yet");
    }
}
