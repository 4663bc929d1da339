/*
 * Draws a semi-transparent red guide outline that FrameView lays over the camera preview. The box
 * is inset one fifth from every edge of a size taken from the parameter map or, failing that, from
 * the screen's pixel size. The constructor computes the bounds once, and onDraw strokes the outer
 * box and a smaller inner box derived from those same bounds.
 */
package com.beldetra.sdk.heartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import java.util.Map;

public class FaceRectView extends ImageView {

	private int ANDROID_VERION = 0;
	Paint paint = new Paint();
	private int screen_w, screen_h;
	private int left, right, top, bottom;
	SurfaceHolder sholder;

	public FaceRectView(Context context, Map param) {
		super(context);
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2.5f);
		paint.setAlpha(100);
		int width, height;
		// If "width" is present, "height" must be present too, and both must be decimal strings,
		// because each value is cast to String and parsed.
		if (param.containsKey("width")) {
			width = Integer.parseInt((String) param.get("width"));
			height = Integer.parseInt((String) param.get("height"));
		} else {
			width = getResources().getDisplayMetrics().widthPixels;
			height = getResources().getDisplayMetrics().heightPixels;
		}

		// Integer division keeps a one-fifth margin on each side; a 1080x1920 screen gives left
		// 216, right 864, top 384 and bottom 1536.
		left = width / 5;
		right = width * 4 / 5;
		top = height / 5;
		bottom = height * 4 / 5;
		ANDROID_VERION = Build.VERSION.SDK_INT;
		screen_h = height;
		screen_w = width;

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		Paint pt = new Paint();
		pt.setColor(Color.RED);
		pt.setAlpha(100);

		pt.setStyle(Paint.Style.STROKE);
		pt.setStrokeWidth(10);

		 Rect rect = new Rect(left, top, right, bottom);

		// Inner box from 1.2x left to 0.95x right; with 1000x2000 that is x 240..760, y 520..800.
		Rect nv_rc = new Rect((int) (left * 1.2), (int) (top * 1.3),
				(int) (right * 0.95), top * 2);

		Rect jv_rc = new Rect(left * 2, (int) (top * 3 + left * 0.2),
				(right / 4) * 3, (int) (bottom - left * 0.2));

		 canvas.drawRect(rect, pt);
		 canvas.drawRect(nv_rc, pt);
		 super.onDraw(canvas);

	}

}
