/*
 * Records a spoken sample while the user long-presses the screen, animates a bar display from the
 * reported volume, and turns the recognizer's emotion result into music playback. A long press
 * pauses any playing music, shows the audio view and starts the recognizer; lifting the finger
 * hides the view, shows a loading dialog and stops listening. Volume callbacks go through mHandler
 * to redraw the bars, and the text result goes to setEmoResult, which either shows an error dialog
 * or saves the parsed result and restarts the task at MainActivity. The shared mHasReturnResult
 * flag lets only the first result after speech begins take effect.
 */
package com.beldetra.music.modules.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beldetra.music.EmoMusicApplication;
import com.beldetra.music.R;
import com.beldetra.music.base.baseactivity.BaseActivity;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.music.views.DisplayAudioView;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.utils.SerializableObject;
import com.beldetra.sdk.InitListener;
import com.beldetra.sdk.record.EmotionDetect;
import com.beldetra.sdk.record.EmotionVoiceListener;
import com.beldetra.sdk.util.SDKAppInit;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceActivity extends BaseActivity {

  private static final String TAG = "TAG";
  private static final int MSG_VOLUME_BAR = 291;

  private FrameLayout mDisplayLayout;
  private ImageView mDisplayImageView;
  private View mRootView;
  private DisplayAudioView mDisplayAudioView;
  private EmotionDetect mEmotiondetect;
  private Dialog mLoadingDialog;
  private Dialog mErrorDialog;

  private boolean mHasReturnResult = false;
  private boolean mIsPlaying = false;

  /**
   * Created when the activity is constructed, so it is bound to the UI thread's looper and the bar
   * view is always redrawn there, whatever thread the listener reports volume on.
   */
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_VOLUME_BAR:
          mDisplayAudioView.invalidateView((Integer) msg.obj);
          break;

        default:
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SDKAppInit.createInstance(this);
    pauseMusic();
  }

  /**
   * Sets mIsPlaying only when this screen actually paused the music, so onBackPressed resumes
   * playback only in that case; it runs on entry and again on each long press.
   */
  private void pauseMusic() {
    if (mApplication.getService() != null && mApplication.getService().isPlayingMusic()) {
      mIsPlaying = true;
      mApplication.getService().pausePlayback();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  // 语音识别初始化
  private EmotionDetect getEmotiondetect() {
    // Each call builds a fresh recognizer; its init callback registers the app with the SDK,
    // passing the device IMEI held by the application.
    return EmotionDetect.createRecognizer(this, new InitListener() {
      @Override
      public void onInit(int i) {
        // 初始化SDK，注意用自己的AppId
        SDKAppInit.registerforuid("YOUR_APP_ID", EmoMusicApplication.sIMEI, "YOUR_APP_SECRET");
      }
    });
  }

  @Override
  public void initViews() {
    mRootView = findViewById(R.id.activity_voice_layout);
    setRootViewPaddingTop(mRootView);
    mRootView.setClickable(true);
    mDisplayLayout = (FrameLayout) findViewById(R.id.activity_voice_display_layout);
    RelativeLayout.LayoutParams displayLayoutParams = (RelativeLayout.LayoutParams) mDisplayLayout.getLayoutParams();
    // The display is a square half the screen width, pushed down by a quarter of its side: on a
    // 1080-pixel-wide screen it is 540 by 540 with a 135-pixel top margin.
    int size = getResources().getDisplayMetrics().widthPixels / 2;
    displayLayoutParams.width = size;
    displayLayoutParams.height = size;
    displayLayoutParams.topMargin = size / 4;
    mDisplayLayout.setLayoutParams(displayLayoutParams);

    mDisplayImageView = (ImageView) findViewById(R.id.activity_voice_display_image);
    mDisplayAudioView = new DisplayAudioView(this, size, size);
    mDisplayAudioView.setDivider(getResources().getDimensionPixelOffset(R.dimen.size_3dp));
    FrameLayout.LayoutParams displayAudioParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    displayAudioParams.gravity = Gravity.CENTER_VERTICAL;
    mDisplayLayout.addView(mDisplayAudioView, displayAudioParams);
    // Hidden until a long press; the touch listener treats its visibility as the sign that a
    // recording is in progress.
    mDisplayAudioView.setVisibility(View.INVISIBLE);
  }

  @Override
  public int getContentViewLayoutId() {
    return R.layout.activity_voice;
  }

  @Override
  public void registerListener() {
    mRootView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        Log.d(TAG, "onLongClick");
        pauseMusic();
        mDisplayAudioView.setVisibility(View.VISIBLE);
        mDisplayImageView.setImageResource(0);
        mDisplayImageView.setBackgroundResource(R.drawable.activity_voice_display_image_bg_pressed);
        // Stops any earlier session so the reused recognizer never listens twice; it is created
        // lazily and only recreated after cancel() clears it.
        if (mEmotiondetect != null) {
          mEmotiondetect.stopListening();
        }
        if (mEmotiondetect == null) {
          mEmotiondetect = getEmotiondetect();
        }
        mEmotiondetect.startListening(mEmotionVoiceListener, "2", false);
        return true;
      }
    });

    // Returns false so the touch stays unconsumed and the view can still detect the long press
    // that starts recording.
    mRootView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_UP:
            Log.d(TAG, "MotionEvent.ACTION_UP");
            // Only a release that ends an active recording shows the loading dialog and stops
            // listening; a plain tap just restores the idle image.
            if (mDisplayAudioView.getVisibility() == View.VISIBLE) {
              mDisplayAudioView.setVisibility(View.INVISIBLE);
              mDisplayAudioView.reset();
              showLoadingDialog();
              if (mEmotiondetect != null) {
                mEmotiondetect.stopListening();
              }
            }
            mDisplayImageView.setImageResource(R.drawable.activity_voice_image);
            mDisplayImageView.setBackgroundResource(R.drawable.activity_voice_display_image_bg_normal);
            break;
          case MotionEvent.ACTION_DOWN:
            break;
        }
        return false;
      }
    });
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.activity_voice_cancel:
        onBackPressed();
        break;
    }
  }

  @Override
  protected void onDestroy() {
    cancel();
    super.onDestroy();
  }

  /**
   * Setting mHasReturnResult makes setEmoResult ignore any late result, and clearing the
   * recognizer forces the next long press to build a new one.
   */
  private void cancel() {
    mHasReturnResult = true;
    if (mEmotiondetect != null) {
      mEmotiondetect.stopListening();
      mEmotiondetect = null;
    }
    if (mDisplayAudioView != null) {
      mDisplayAudioView.reset();
    }
  }

  @Override
  public void onBackPressed() {
    cancel();
    if (mIsPlaying && mApplication.getService() != null) {
      mApplication.getService().startPlayback();
    }
    super.onBackPressed();
    overridePendingTransition(R.anim.alpha, R.anim.alpha_exit);
  }

  private EmotionVoiceListener mEmotionVoiceListener = new EmotionVoiceListener() {

    private final int initDB = 15;
    private Random random = new Random();

    @Override
    public void onVolumeChanged(int volume) {
      Log.d(TAG, "当前正在说话，音量大小：" + volume);
      // Bar height is random below the distance from 15: volume 40 gives a value in 0 to 24,
      // volume 5 gives 0 to 9, and volume 15 gives 0, because nextInt needs a positive bound.
      int range = Math.abs(Math.abs(volume) - initDB);
      int result = range > 0 ? random.nextInt(range) : 0;
      mHandler.sendMessage(mHandler.obtainMessage(MSG_VOLUME_BAR, result));
    }

    @Override
    public void onEndOfSpeech() {
      Log.d(TAG, "结束说话");
    }

    @Override
    public void onBeginOfSpeech() {
      Log.d(TAG, "开始说话");
      // Re-arms result handling for this recording after a previous result or cancel() set the
      // flag.
      mHasReturnResult = false;
    }

    @Override
    public void onVoiceResult(String voiceresult) {
      Log.d(TAG, "ENDINFO-->THE RESULT INFO IS " + voiceresult);
      // Removes every "&&" marker before the text is parsed as JSON.
      voiceresult = voiceresult.replace("&&", "");    //&&标识
      DebugLog.logE("EmoResule : " + voiceresult);
      setEmoResult(voiceresult);
    }
  };

  /**
   * Synchronized so two results arriving together cannot both pass the mHasReturnResult check and
   * both navigate or show the error.
   */
  private synchronized void setEmoResult(String voiceResult) {
    try {
      // Dismissing either dialog also fires its dismiss listener, which stops listening and resets
      // the bar view.
      if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
        mLoadingDialog.dismiss();
      }
      if (mErrorDialog != null && mErrorDialog.isShowing()) {
        mErrorDialog.dismiss();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (!mHasReturnResult) {
      String result = voiceResult;

      // A string that org.json cannot parse is nulled here, so fastjson is tried only on
      // syntactically valid JSON.
      try {
        new JSONObject(result);
      } catch (JSONException e) {
        e.printStackTrace();
        result = null;
      }

      EmoResult emoresult = null;
      if (!TextUtils.isEmpty(result)) {
        try {
          emoresult = JSON.parseObject(result, EmoResult.class);
          // A result counts only if all four fields are non-empty; otherwise it is treated like a
          // parse failure.
          if (emoresult == null || TextUtils.isEmpty(emoresult.getRc_main()) || TextUtils.isEmpty(emoresult.getRc_main_value()) || TextUtils.isEmpty(emoresult.getResultcode()) || TextUtils.isEmpty(emoresult.getServertime())) {
            emoresult = null;
          } else {
            if (mApplication.getMobileTransService() != null) {
              mApplication.getMobileTransService().sendHeartRateEmoResult(emoresult);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          emoresult = null;
        }
      }

      // Failure sets the flag before the dialog, so further results of this recording are ignored
      // until speech begins again.
      if (emoresult == null && !mHasReturnResult) {
        mHasReturnResult = true;
        showErrorDialog();
      } else {
        SerializableObject.saveObject(mContext, emoresult, "emoresult_key");
        mApplication.setPlayMusicType(EmoMusicApplication.PlayMusicType.EMO_VOICE);
        Intent intent = new Intent(mContext, MainActivity.class);
        // Clears the existing task so MainActivity becomes its root and Back does not return to
        // this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openActivity(this, intent, R.anim.alpha, R.anim.slid_bottom);
        mHasReturnResult = true;
      }

    }

  }

  private void showLoadingDialog() {
    // Cancels the previous dialog first so repeated releases never stack loading dialogs.
    if (mLoadingDialog != null) {
      mLoadingDialog.cancel();
      mLoadingDialog = null;
    }
    View view = getLayoutInflater().inflate(R.layout.dialog_loading, null);
    TextView textView = (TextView) view.findViewById(R.id.dialog_loading_text);
    textView.setText(R.string.activity_voice_loading);
    mLoadingDialog = getDialog(view);
    mLoadingDialog.show();
  }

  private void showErrorDialog() {
    if (mErrorDialog != null) {
      mErrorDialog.cancel();
      mErrorDialog = null;
    }
    View view = getLayoutInflater().inflate(R.layout.dialog_voice_warning, null);
    TextView ok = (TextView) view.findViewById(R.id.dialog_voice_ok);
    mErrorDialog = getDialog(view);
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mErrorDialog.dismiss();
      }
    });
    mErrorDialog.setContentView(view);
    mErrorDialog.show();
  }

  private Dialog getDialog(View view) {
    Dialog dialog = new Dialog(this, R.style.CustomDialog);
    dialog.setContentView(view);

    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow .getAttributes();
    // Integer division runs first: 1080 / 5 * 4 gives 864 pixels.
    lp.width = getResources().getDisplayMetrics().widthPixels / 5 * 4;
    dialogWindow.setAttributes(lp);

    dialog.setCancelable(true);
    // Back can close the dialog but a touch outside it cannot.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        Log.d(TAG, "onDismiss");
        if (mEmotiondetect != null) {
          mEmotiondetect.stopListening();
        }
        if (mDisplayAudioView != null) {
          mDisplayAudioView.reset();
        }
      }
    });
    return dialog;
  }

}
