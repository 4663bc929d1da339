/*
 * Shows a live camera preview under a mask with one visible rectangle, takes a picture, and sends
 * the part inside that rectangle for face recognition. initViews stacks the preview, the mask and
 * the scan line in that order and sizes the controls around the mask's rectangle;
 * initCameraPreview opens a camera and alternates the id each time it runs. A capture starts the
 * scan line, a worker thread rotates, crops and saves the JPEG, and FaceAsyncTask uploads the file
 * and checks the reply. A valid EmoResult is stored and MainActivity opened; any failure shows a
 * toast, stops the line and restarts the preview.
 */
package com.beldetra.music.modules.home;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.beldetra.music.EmoMusicApplication;
import com.beldetra.music.R;
import com.beldetra.music.base.baseactivity.BaseActivity;
import com.beldetra.music.base.util.BitmapUtil;
import com.beldetra.music.base.util.DisplayUtil;
import com.beldetra.music.base.util.FileUtil;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.music.views.CameraMaskView;
import com.beldetra.music.views.CameraPreview;
import com.beldetra.music.views.LineView;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.handlerui.HandlerPostUI;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;
import com.beldetra.remind.libaray.utils.SerializableObject;
import com.beldetra.sdk.netaccess.NetTransfer;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends BaseActivity {
	private static final String TAG = "TAG";
	private FrameLayout mRootView;
	private CameraPreview mCameraPreview;
	private CameraMaskView mCameraMaskView;
	/**
	 * Scan line drawn along the top edge of mVisibleRect, shown only while a capture is being
	 * processed.
	 */
	private View mLineView;
	/**
	 * Kept so onStop can cancel an upload that is still running when the screen stops.
	 */
	private FaceAsyncTask mFaceAsyncTask;
	/**
	 * Non-null and running while a capture is being processed; the shutter button ignores taps in
	 * that state.
	 */
	private ObjectAnimator mAnimator;
	// 可见区域
	private Rect mVisibleRect;
	private Camera mCamera;
	/**
	 * Flipped by every initCameraPreview call when two or more cameras exist; the code treats 1 as
	 * the front camera and 0 as the back one.
	 */
	private int mCameraId = 0;
	/**
	 * Its tag holds the drawable id of the current flash icon, which is the only record of the
	 * flash mode the button last set.
	 */
	private ImageView mFlashView;
	/**
	 * Also read by the picture thread to rotate the captured bitmap by the same angle as the
	 * preview.
	 */
	private int mRotationDegrees = 0; // 预览旋转角度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initViews() {
		mRootView = (FrameLayout) findViewById(R.id.activity_camera_layout);
		// 检查设备是否有相机
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// Without a camera the activity finishes before any view is added.
			Toast.makeText(this, R.string.activity_camera_error, Toast.LENGTH_LONG).show();
			finish();
		} else {
			// The preview goes in at child index 0 first, so the mask at index 1 and the line at
			// index 2 draw above it.
			initCameraPreview();
			// 添加遮罩view
			mCameraMaskView = new CameraMaskView(this);
			mRootView.addView(mCameraMaskView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// 扫描中间线
			mVisibleRect = mCameraMaskView.getVisibleRect();
			// The line spans the rectangle's top edge; startLineAnimation moves it down by the
			// rectangle's height.
			mLineView = new LineView(this, new Point(mVisibleRect.left, mVisibleRect.top), new Point(mVisibleRect.right, mVisibleRect.top));
			mRootView.addView(mLineView, 2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			mLineView.setVisibility(View.INVISIBLE);

			RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.activity_camera_top_layout);
			FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
			// The top bar sits below the status bar and is inset on both sides by the rectangle's
			// left edge.
			topParams.topMargin = DisplayUtil.getStatusBarHeight(this);
			topParams.leftMargin = mVisibleRect.left;
			topParams.rightMargin = mVisibleRect.left;
			topLayout.setLayoutParams(topParams);

			ImageView takeView = (ImageView) findViewById(R.id.activity_camera_take);
			takeView.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams takeParames = (FrameLayout.LayoutParams) takeView.getLayoutParams();
			// Centers the button in the strip below the rectangle: with a 1920 px screen, a bottom
			// edge at 1400 and the two dimensions at 180 and 6 px, the margin is 520 / 2 - 186 / 2
			// = 167.
			takeParames.bottomMargin = (getResources().getDisplayMetrics().heightPixels - mVisibleRect.bottom) / 2 - (getResources().getDimensionPixelSize(R.dimen.size_60dp) + getResources().getDimensionPixelSize(R.dimen.stroke_2dp)) / 2;
			takeView.setLayoutParams(takeParames);

			mFlashView = (ImageView) findViewById(R.id.activity_camera_flash);
			// The icon starts as open whatever mode the camera is actually in.
			mFlashView.setTag(R.drawable.activity_camera_flash_open);
			mFlashView.setImageResource(R.drawable.activity_camera_flash_open);
		}
	}

	/**
	 * Opens the camera chosen by flipping mCameraId and puts its full-screen preview at the bottom
	 * of the root view; if the camera cannot be opened, the activity finishes.
	 */
	private void initCameraPreview() {
		Log.d(TAG, "beforeCameraId=" + mCameraId);

		Log.d(TAG, "numberOfCamreras=" + Camera.getNumberOfCameras());
		// With two cameras the id alternates, 0 → 1 on the first call and 1 → 0 on the next; with
		// one camera it is always 0.
		if (Camera.getNumberOfCameras() >= 2) {
			if (mCameraId == 1) {
				mCameraId = 0;
			} else if (mCameraId == 0) {
				mCameraId = 1;
			}
		} else {
			mCameraId = 0;
		}
		Log.d(TAG, "afterCameraId=" + mCameraId);
		mCamera = getCameraInstance(mCameraId);
		if (mCamera == null) {
			Log.d(TAG, "mCamera == null");
			finish();
		} else {
			// The same angle rotates the preview here and the saved picture later.
			mRotationDegrees = getCameraDisplayOrientation(CameraActivity.this, mCameraId, mCamera);
			Log.d(TAG, "mRotationDegrees=" + mRotationDegrees);
			mCamera.setDisplayOrientation(mRotationDegrees);
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			// The preview is given the full screen size, the same frame the picture crop later
			// uses.
			mCameraPreview = new CameraPreview(this, mCamera, screenWidth, screenHeight, mRotationDegrees);
			mRootView.addView(mCameraPreview, 0, new FrameLayout.LayoutParams(screenWidth, screenHeight));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_camera_back:
				onBackPressed();
				break;
			case R.id.activity_camera_facing:
			 /*释放相机资源*/
				mCamera.release();
				mCamera = null;

			 /*清空相机图片预览上的Surface*/
				mRootView.removeView(mCameraPreview);

				// 重新创建预览
				initCameraPreview();

			 /*恢复FlashView*/
				mFlashView.setTag(R.drawable.activity_camera_flash_open);
				mFlashView.setImageResource(R.drawable.activity_camera_flash_open);
				break;
			case R.id.activity_camera_flash:
				if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
					Toast.makeText(this, R.string.activity_camera_flash_error, Toast.LENGTH_LONG).show();
				} else {
					// Clicks are blocked while the parameters are applied and enabled again
					// afterwards.
					mFlashView.setClickable(false);
					Log.d(TAG, "BRAND=" + Build.BRAND);
					if (mCameraId == 0) {// 相机为0时重新初始化预览
						// Setting 1 here lets initCameraPreview flip it back, so the id goes 0 → 1
						// → 0 and camera 0 is reopened with a fresh preview.
						mCameraId = 1;
						/*释放相机资源*/
						mCamera.release();
						mCamera = null;

						/*清空相机图片预览上的Surface*/
						mRootView.removeView(mCameraPreview);

						// 重新创建预览
						initCameraPreview();
					}
					// 闪光灯模式
					Camera.Parameters parameters = mCamera.getParameters();
					// If the camera reports no flash modes, the parameters stay as they are and
					// the button is simply re-enabled.
					List<String> flashModes = parameters.getSupportedFlashModes();
					if (flashModes != null && !flashModes.isEmpty()) {
						Integer tag = (Integer) mFlashView.getTag();
						if (mCameraId == 1) {// 前置摄像头  两种模式切换
							// Camera 1 only toggles between off and on, and only when it supports
							// both; otherwise nothing changes.
							if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON) && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
								if (tag == R.drawable.activity_camera_flash_open) {
									mFlashView.setTag(R.drawable.activity_camera_flash_off);
									mFlashView.setImageResource(R.drawable.activity_camera_flash_off);
									parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
								} else {
									mFlashView.setTag(R.drawable.activity_camera_flash_open);
									mFlashView.setImageResource(R.drawable.activity_camera_flash_open);
									parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
								}
							}
						} else if (mCameraId == 0) {// 后置摄像头 三种模式切换
							// Camera 0 cycles by icon: open → auto → off → torch, and torch is
							// shown with the open icon again.
							if (tag == R.drawable.activity_camera_flash_open) {
								mFlashView.setTag(R.drawable.activity_camera_flash_auto);
								mFlashView.setImageResource(R.drawable.activity_camera_flash_auto);
								parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
							} else if (tag == R.drawable.activity_camera_flash_auto) {
								mFlashView.setTag(R.drawable.activity_camera_flash_off);
								mFlashView.setImageResource(R.drawable.activity_camera_flash_off);
								parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							} else if (tag == R.drawable.activity_camera_flash_off) {
								mFlashView.setTag(R.drawable.activity_camera_flash_open);
								mFlashView.setImageResource(R.drawable.activity_camera_flash_open);
								parameters.setFlashMode("torch");
							}
						}
						// The preview is restarted after the new parameters are applied.
						try {
							mCamera.setParameters(parameters);
							mCamera.startPreview();
						} catch (RuntimeException e) {
							e.printStackTrace();
							Log.d(TAG, "error:" + e.getMessage());
							// the camera keeps its mode, so the button shows it again
							mFlashView.setTag(tag);
							mFlashView.setImageResource(tag);
						}
					}
					mFlashView.setClickable(true);
				}
				break;
			case R.id.activity_camera_take:
				// A running animator means a capture is still being processed, so the tap is
				// ignored.
				if (mAnimator != null && mAnimator.isRunning()) {
				} else {
					startLineAnimation();
					// Only the JPEG callback is passed; the shutter and raw callbacks are null.
					mCamera.takePicture(null, null, mPicture);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Sweeps the line from the rectangle's top to its bottom once a second and repeats until
	 * cancelAnimatioin stops it; setAutoCancel cancels any earlier animator on the same target and
	 * property.
	 */
	private void startLineAnimation() {
		mLineView.setVisibility(View.VISIBLE);
		mAnimator = ObjectAnimator.ofFloat(mLineView, "translationY", new float[]{0, mVisibleRect.bottom - mVisibleRect.top});
		mAnimator.setAutoCancel(true);
		mAnimator.setDuration(1 * 1000L);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.setRepeatMode(ValueAnimator.RESTART);
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.start();
	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.activity_camera;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha, R.anim.alpha_exit);
	}

	/**
	 * Receives the JPEG bytes; empty data is ignored, otherwise the preview is frozen on the shot
	 * and the bytes are processed off the UI thread.
	 */
	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.d(TAG, "onPictureTaken");
			if (null != data && data.length != 0) {
				camera.stopPreview();
				parseData(data);
			}
		}

		// Decodes, rotates and crops on a new thread, then saves the crop and starts FaceAsyncTask
		// with the file; each failure path shows the error toast and posts mRestartPreview.
		private void parseData(final byte[] data) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						int screentWidth = getResources().getDisplayMetrics().widthPixels;
						int screentHeight = getResources().getDisplayMetrics().heightPixels;

						Bitmap resultBitmap = BitmapUtil.compress(CameraActivity.this, data, (screentHeight), (screentWidth));
						Matrix matrix = new Matrix();
						// Camera 1 is rotated by minus the preview angle and camera 0 by plus it.
						if (mCameraId == 1) {// 前置
							matrix.postRotate(-mRotationDegrees);
						} else if (mCameraId == 0) {// 后置
							matrix.postRotate(mRotationDegrees);
						}

						Bitmap rotateBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
						// 获取图片宽高
						int rotateBitmapWidth = rotateBitmap.getWidth();
						int rotateBitmapHeight = rotateBitmap.getHeight();

						// 裁剪图片
						Bitmap cutBitmap = null;
						// A picture smaller than the rectangle's right or bottom edge cannot hold
						// the crop, so it is kept whole.
						if (rotateBitmapWidth < mVisibleRect.right || rotateBitmapHeight < mVisibleRect.bottom) {
							Log.d(TAG, "rotateBitmapWidth < mVisibleRect.right ");
							cutBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0, rotateBitmapWidth, rotateBitmapHeight);
						} else {
							// 裁剪可见区域内的图片
							int x = 0, y = 0, width = rotateBitmapWidth, height = rotateBitmapHeight;
							// A side larger than the screen is cut to the screen's size; a side
							// that fits is kept whole.
							if (rotateBitmapWidth - screentWidth > 0) {
								width = screentWidth;
								x = (rotateBitmapWidth - screentWidth) / 2;
							}
							if (rotateBitmapHeight - screentHeight > 0) {
								y = (rotateBitmapHeight - screentHeight) / 2;
								height = screentHeight;
							}

							// Example: a 1080×2400 rotated picture on a 1080×1920 screen gives x =
							// 0, y = 240 and a 1080×1920 middle part, from which the rectangle is
							// then cut in screen coordinates.
							if (x != 0 || y != 0) {// 先居中裁剪到屏幕大小
								Bitmap screenBitmap = Bitmap.createBitmap(rotateBitmap, x, y, width, height);
								cutBitmap = Bitmap.createBitmap(screenBitmap, mVisibleRect.left, mVisibleRect.top, mVisibleRect.right - mVisibleRect.left, mVisibleRect.bottom - mVisibleRect.top);
							} else {// 直接裁剪可见区域
								cutBitmap = Bitmap.createBitmap(rotateBitmap, mVisibleRect.left, mVisibleRect.top, mVisibleRect.right - mVisibleRect.left, mVisibleRect.bottom - mVisibleRect.top);
							}
						}

						// The file is named after the current time in milliseconds.
						File file = FileUtil.getFile(String.valueOf(System.currentTimeMillis()));
						try {
							if (file != null) {
								boolean isSave = BitmapUtil.saveBitmap(cutBitmap, file, 10);
								if (isSave) {
									Log.d(TAG, "filePath=" + file.getPath());
									mFaceAsyncTask = new FaceAsyncTask(file);
									mFaceAsyncTask.execute();
								} else {
									// Save failures are thrown so that the catch below reports
									// them like any other error.
									throw new IOException("the picture was not saved: " + file);
								}
							} else {
								throw new IOException("no storage for the picture");
							}
						} catch (Exception e) {
							e.printStackTrace();
							HandlerToastUI.getHandlerToastUI(getString(R.string.get_emo_result_error));
							HandlerPostUI.getHandlerPostUI(mRestartPreview);
						} finally {
							// The bitmaps are recycled on every path; the task needs only the
							// saved file.
							if (resultBitmap != null) {
								resultBitmap.recycle();
								Log.d(TAG, "resultBitmap.recycle();");
							}

							if (rotateBitmap != null) {
								rotateBitmap.recycle();
								Log.d(TAG, "rotateBitmap.recycle();");
							}

							if (cutBitmap != null) {
								cutBitmap.recycle();
								Log.d(TAG, "cutBitmap.recycle();");
							}
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						HandlerToastUI.getHandlerToastUI(getString(R.string.get_emo_result_error));
						HandlerPostUI.getHandlerPostUI(mRestartPreview);
					} catch (Exception e) {
						HandlerToastUI.getHandlerToastUI(getString(R.string.get_emo_result_error));
						HandlerPostUI.getHandlerPostUI(mRestartPreview);
					}
				}
			}).start();
		}
	};

	// A failed capture ends on the UI thread: the scan line stops and the preview restarts while
	// the camera is still open (onStop releases it).
	private Runnable mRestartPreview = new Runnable() {
		@Override
		public void run() {
			cancelAnimatioin();
			if (mCamera != null)
				mCamera.startPreview();
		}
	};

	/**
	 * 安全获取camera
	 */
	private static Camera getCameraInstance(int cameraId) {
		Camera c = null;
		try {
			c = Camera.open(cameraId);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "error:" + e.getMessage());
		}
		return c;
	}

	/**
	 * 计算相机预览的显示旋转角度
	 */
	public static int getCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0: {
				degrees = 0;
				break;
			}
			case Surface.ROTATION_90: {
				degrees = 90;
				break;
			}
			case Surface.ROTATION_180: {
				degrees = 180;
				break;
			}
			case Surface.ROTATION_270: {
				degrees = 270;
				break;
			}
		}

		int result;
		// Front: sensor 270 at rotation 0 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 =
		// 90. Back: sensor 90 at rotation 90 gives (90 - 90 + 360) % 360 = 0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing runs the same exit path and transition as the back button.
		onBackPressed();
	}

	@Override
	protected void onStop() {
		// An unfinished upload is cancelled so that its onPostExecute does not run against this
		// stopped screen.
		if (mFaceAsyncTask != null && AsyncTask.Status.FINISHED != mFaceAsyncTask.getStatus()) {
			mFaceAsyncTask.cancel(true);
		}
		cancelAnimatioin();
		// The camera is opened only in initCameraPreview, so after this release nothing reopens
		// it, and later preview restarts see null and skip.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Does nothing when no animator exists; otherwise it stops the animator and hides the line.
	 */
	private void cancelAnimatioin() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
			mLineView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uploads the saved picture in the background and turns the reply into an EmoResult, or null
	 * when anything is missing or invalid.
	 */
	private class FaceAsyncTask extends AsyncTask<Void, Void, EmoResult> {

		private File file = null;

		public FaceAsyncTask(File file) {
			this.file = file;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected EmoResult doInBackground(Void... param) {
			EmoResult emoResult = null;
			// A missing file yields null without any network call.
			if (null != file && file.exists()) {
				NetTransfer netTransfer = new NetTransfer();
				String result = netTransfer.recognizeFace("0", file.getAbsolutePath());
				// 校验返回内容是否为合法JSON
				try {
					// This parse is only a check: a reply that is not a JSON object becomes null
					// and is skipped.
					new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
					result = null;
				}
				if (!TextUtils.isEmpty(result)) {
					try {
						emoResult = JSON.parseObject(result, EmoResult.class);
						// All four fields must be non-empty; otherwise the result counts as a
						// failure.
						if (emoResult == null || TextUtils.isEmpty(emoResult.getRc_main()) || TextUtils.isEmpty(emoResult.getRc_main_value()) || TextUtils.isEmpty(emoResult.getResultcode()) || TextUtils.isEmpty(emoResult.getServertime())) {
							emoResult = null;
						} else {
							// A valid result is also forwarded to the mobile service when one
							// exists, still on the background thread.
							if (mApplication.getMobileTransService() != null) {
								mApplication.getMobileTransService().sendHeartRateEmoResult(emoResult);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						emoResult = null;
					}
				}
			}
			return emoResult;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(EmoResult result) {
			super.onPostExecute(result);
			cancelAnimatioin();
			// Null covers every failure above and ends the same way as a failed capture: a toast
			// and a preview restart.
			if (result == null) {
				HandlerToastUI.getHandlerToastUI(getString(R.string.get_emo_result_error));
				if (mCamera != null)
					mCamera.startPreview();
			} else {
				// The result is stored under this key before MainActivity starts;
				// FLAG_ACTIVITY_CLEAR_TASK removes this screen and any others from the task.
				SerializableObject.saveObject(mContext, result, "emoresult_key");
				mApplication.setPlayMusicType(EmoMusicApplication.PlayMusicType.EMO_CAMERA);
				Intent mainIntent = new Intent(CameraActivity.this, MainActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				openActivity(CameraActivity.this, mainIntent, R.anim.alpha, R.anim.slid_bottom);
			}
		}
	}
}
