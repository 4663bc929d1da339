package com.beldetra.sdk.heartrate;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stacks the camera preview under the guide-box overlay.
 */
public class FrameView extends FrameLayout {
	CameraView cmview;
	FaceRectView fce;

	public CameraView getcmview() {
		return cmview;
	}

	public FaceRectView getface() {
		return fce;
	}

	public FrameView(Context context, Map param,String rc_type) {
		super(context);

		 cmview = new CameraView(context,param,rc_type);
		 fce = new FaceRectView(context, param);
		
		// With explicit sizes the camera view gets them; otherwise it uses default layout params.
		if (param.containsKey("width")) {
			int width = Integer.parseInt((String) param.get("width"));
			int height = Integer.parseInt((String) param.get("height"));
			this.addView(cmview, width, height);
		} else {
			this.addView(cmview);
		}

		// Added last so the overlay draws above the camera.
		this.addView(fce);
	}

	public void show() {

	}
}
