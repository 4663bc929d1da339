/*
 * Stacks the camera preview under the FaceRectView overlay, because FrameLayout draws children in
 * the order they are added. The camera view gets the map's width and height strings as its pixel
 * size when given, and default layout params otherwise.
 */
package com.beldetra.sdk.heartrate;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

public class FrameView extends FrameLayout {
	CameraView cameraView;
	FaceRectView faceRectView;

	public CameraView getCameraView() {
		return cameraView;
	}

	public FaceRectView getface() {
		return faceRectView;
	}

	public FrameView(Context context, Map param,String rc_type) {
		super(context);

		 cameraView = new CameraView(context,param,rc_type);
		 faceRectView = new FaceRectView(context, param);
		
		if (param.containsKey("width")) {
			int width = Integer.parseInt((String) param.get("width"));
			int height = Integer.parseInt((String) param.get("height"));
			this.addView(cameraView, width, height);
		} else {
			this.addView(cameraView);
		}

		this.addView(faceRectView);
	}

	public void show() {

	}
}
