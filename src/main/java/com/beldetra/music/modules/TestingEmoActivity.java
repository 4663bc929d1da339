/*
 * Runs one heart-rate measurement on screen: it starts WearDataTransferService, waits on a
 * background thread until the application exposes it, then registers two listeners on its binder
 * and starts the measurement. The heart-rate listener drives a 30-second progress ring and the
 * live value, while the transfer listener shows the waiting tip and closes the screen with
 * RESULT_OK or RESULT_CANCELED. A Timer plus Handler animate a clipped wave image throughout.
 * Destroying the screen stops the measurement under the same lock the polling thread uses, and
 * launches flagged as mobile or widget return to a fresh MainActivity task.
 */
package com.beldetra.music.modules;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetra.music.EmoMusicWearApplication;
import com.beldetra.music.R;
import com.beldetra.music.service.IHeartRateDataListener;
import com.beldetra.music.service.IWearDataTransferListener;
import com.beldetra.music.service.WearDataTransferService;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.beldetra.remind.libaray.handlerui.HandlerPostUI;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;
import com.beldetra.music.view.CircleProgressView;

import java.util.Timer;
import java.util.TimerTask;

public class TestingEmoActivity extends Activity {

    /**
     * Upper end of the ClipDrawable level range, where the whole image is shown.
     */
    private final int MAX_LEVEL = 10000;

    private final int STEP_LEVEL = 5;

    private final long PEROID = 1;

    private static final int MSG_WAVE_STEP = 291;

    private Timer mTimer;

    private ClipDrawable mClipDrawable;

    private CircleProgressView mProgressView;

    private TextView mHeartRateValueView;

    private TextView mTipsTextView;

    private boolean isMobile = false;

    private boolean isWidget = false;

    /**
     * Written by the polling thread in setService and read on the main thread in onNewIntent and
     * onDestroy; it stays null until the service has been found.
     */
    private volatile WearDataTransferService.WearDataBinder mWearDataBinder;

    /**
     * This Handler is created with the activity, so it runs on the main looper while the Timer
     * posts from its own thread. Each message adds STEP_LEVEL, and once the level has passed
     * MAX_LEVEL it is reset to 0; at 5 per step a sweep takes about 2000 messages, roughly two
     * seconds at one message per millisecond. The message code is not checked.
     */
    private Handler mHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(mClipDrawable.getLevel() > MAX_LEVEL){
                mClipDrawable.setLevel(0);
            } else {
                mClipDrawable.setLevel(mClipDrawable.getLevel() + STEP_LEVEL);
            }
        }
    };
    /**
     * Runs 30 s with one tick per second; count must stay equal to the total seconds for the
     * progress fraction to reach 1.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(30 * 1000, 1000) {

        private long count = 30;

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds remaining are subtracted from 30; for example 20999 ms left gives 20,
            // so progress is (30 - 20) / 30 ≈ 0.33.
            float progress = (float) (count - (millisUntilFinished / 1000)) / count;
            mProgressView.setProgress(progress);
        }

        // Nothing happens at the end, so the ring keeps its last tick value until
        // succedHeartRateListener fills it.
        @Override
        public void onFinish() {

        }
    };
    //获取心率数据的回调接口
    private IHeartRateDataListener mHeartRateDataListener = new IHeartRateDataListener() {

        // Each callback passes its view work to HandlerPostUI instead of touching views directly.
        // A new measurement zeroes the ring, stops any running countdown and hides the value.
        @Override
        public void startHeartRateDataListener() {
            HandlerPostUI.getHandlerPostUI(new Runnable() {
                @Override
                public void run() {
                    mProgressView.setProgress(0.0F);
                    countDownTimer.cancel();
                    mTipsTextView.setText(getString(R.string.detection));
                    mHeartRateValueView.setVisibility(View.GONE);
                    mTipsTextView.setVisibility(View.VISIBLE);
                }
            });
        }

        // The countdown only starts once the first value arrives, not when measurement starts.
        @Override
        public void firstSuccedHeartRateValueListener() {
            HandlerPostUI.getHandlerPostUI(new Runnable() {
                @Override
                public void run() {
                    countDownTimer.start();
                }
            });
        }

        @Override
        public void heartRateValueListener(final Float value) {
            HandlerPostUI.getHandlerPostUI(new Runnable() {
                @Override
                public void run() {
                    // intValue truncates, so a value of 72.8 shows as "72".
                    mHeartRateValueView.setText("" + value.intValue());
                    mTipsTextView.setText(getString(R.string.detection));
                    mHeartRateValueView.setVisibility(View.VISIBLE);
                    mTipsTextView.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void succedHeartRateListener(Float[] heartRateFloats) {
            HandlerPostUI.getHandlerPostUI(new Runnable() {
                @Override
                public void run() {
                    mProgressView.setProgress(1.0F);
                    countDownTimer.cancel();
                }
            });
        }

        @Override
        public void failsHeartRateListener() {
            HandlerPostUI.getHandlerPostUI(new Runnable() {
                @Override
                public void run() {
                    countDownTimer.cancel();
                    // RESULT_CANCELED makes the calling fragment ignore the result.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    };
    //获取数据传输的回调接口
    private IWearDataTransferListener mWearDataTransferListener = new IWearDataTransferListener() {
        // Once the values are sent the shown value is cleared and the tip switches to waiting for
        // the returned result.
        @Override
        public void sendHeartRateDataSucced() {
            HandlerPostUI.getHandlerPostUI(new Runnable() {
                @Override
                public void run() {
                    mHeartRateValueView.setText("");
                    mTipsTextView.setText(getString(R.string.waiting_to_return_data));
                    mHeartRateValueView.setVisibility(View.GONE);
                    mTipsTextView.setVisibility(View.VISIBLE);
                }
            });
        }
        @Override
        public void getHeartRateEmoResult(String json) {
            HandlerPostUI.getHandlerPostUI(new Runnable() {
                @Override
                public void run() {
                    // The JSON is not read here; after 500 ms the screen reports RESULT_OK and
                    // closes, which the calling fragment acts on.
                    setResult(RESULT_OK);
                    finish();
                }
            }, 500);
        }
        @Override
        public void mobileTransferWearDataError(final String error) {
            HandlerPostUI.getHandlerPostUI(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }, 500);

            // The toast appears at once while closing waits 500 ms.
            HandlerToastUI.getHandlerToastUI(error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setContentView(R.layout.activity_testing_emo);
        mTimer = new Timer();
        isMobile = getIntent().getBooleanExtra("isMobile", false);
        isWidget = getIntent().getBooleanExtra("is_widget", false);
        // initView must run before setService and startTestingHeartRate, because the listeners and
        // the wave handler use the views and mClipDrawable it assigns.
        initView();

        // The service is started here, and setService then polls the application until getService
        // returns it rather than binding.
        startService(new Intent(this, WearDataTransferService.class));
        setService();

        startTestingHeartRate();
    }

    private void setService(){
        new Thread(new Runnable() {
            private WearDataTransferService mWearDataService;
             @Override
             public void run() {
                 // Busy-waits with no sleep until getService is non-null, or until the screen is
                 // destroyed. It then sets both listeners before starting the measurement, so no
                 // early callback is lost; under the lock that onDestroy takes, a screen already
                 // destroyed gets neither listeners nor a measurement.
                 do {
                     mWearDataService = ((EmoMusicWearApplication) getApplication()).getService();
                     if(null != mWearDataService){
                         synchronized (TestingEmoActivity.this) {
                             if (isDestroyed()) {
                                 return;
                             }
                             mWearDataBinder = mWearDataService.getWearDataBinder();
                             mWearDataBinder.setHeartRateDataListener(mHeartRateDataListener);
                             mWearDataBinder.setWearDataTransferListener(mWearDataTransferListener);
                             mWearDataBinder.startHeartRate();
                         }
                     }
                 }while (null == mWearDataService && !isDestroyed());
             }
         }).start();
    }

    /**
     * A repeat launch re-reads both flags and, if the binder is already set, restarts the
     * measurement: the ring is zeroed, the listeners are removed around stopHeartRate(false) and
     * added back before startHeartRate. If the binder is still null, the polling thread starts the
     * measurement itself when it finds the service.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        isMobile = getIntent().getBooleanExtra("isMobile", false);
        isWidget = getIntent().getBooleanExtra("is_widget", false);
        if(null != mWearDataBinder){
            mProgressView.setProgress(0.0F);
            mWearDataBinder.setWearDataTransferListener(null);
            mWearDataBinder.setHeartRateDataListener(null);
            mWearDataBinder.stopHeartRate(false);
            DebugLog.logE("1111111111");
            mWearDataBinder.setHeartRateDataListener(mHeartRateDataListener);
            mWearDataBinder.setWearDataTransferListener(mWearDataTransferListener);
            mWearDataBinder.startHeartRate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void startTestingHeartRate(){
        // The wave begins 1 s after creation and then steps every PEROID ms; since the TimerTask
        // runs on the Timer's thread it only posts to mHander.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHander.sendEmptyMessage(MSG_WAVE_STEP);
            }
        }, 1000, PEROID);
    }

    private void initView(){
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.activity_testing_layout);
        // The ring is laid out at the full display width and height.
        mProgressView = new CircleProgressView(this);
        Resources res = getResources();
        int w = res.getDisplayMetrics().widthPixels;
        int h = res.getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        // Centres the full-screen ring both ways.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rl.addView(mProgressView, params);
        mProgressView.setRingWidth(res.getDimensionPixelSize(R.dimen.activity_testing_emo_ringWidth));
        mProgressView.setRingColor(res.getColor(R.color.activity_testing_emo_ring));
        mProgressView.setRingProgressGradientColor(
                res.getColor(R.color.activity_testing_emo_ring_progress_start),
                res.getColor(R.color.activity_testing_emo_ring_progress_end));
        mProgressView.setProgress(0.0F);
        mTipsTextView = (TextView) findViewById(R.id.tipsTextView);
        RelativeLayout.LayoutParams paramsTips = (RelativeLayout.LayoutParams) mTipsTextView.getLayoutParams();
        paramsTips.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Tips and value text each take half the display height, e.g. 160 px on a 320 px tall
        // screen.
        paramsTips.height = h / 2;
        mTipsTextView.setLayoutParams(paramsTips);
        mHeartRateValueView = (TextView) findViewById(R.id.activity_testing_heart_rate_value);
        RelativeLayout.LayoutParams paramsRateVavle = (RelativeLayout.LayoutParams) mHeartRateValueView.getLayoutParams();
        paramsRateVavle.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        paramsRateVavle.height = h / 2;
        mHeartRateValueView.setLayoutParams(paramsRateVavle);
        mHeartRateValueView.setText("0");
        mTipsTextView.setText(getString(R.string.detection));
        mHeartRateValueView.setVisibility(View.GONE);
        mTipsTextView.setVisibility(View.VISIBLE);
        ImageView wave = (ImageView) findViewById(R.id.activity_testing_wave);
        // The cast needs the layout's wave image to hold a ClipDrawable, whose level the handler
        // animates.
        mClipDrawable = (ClipDrawable) wave.getDrawable();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the Timer thread from posting further wave steps.
        if(null != mTimer){
            mTimer.cancel();
            mTimer = null;
        }

        // If the polling thread has already set the binder, the measurement is stopped and both
        // listeners removed here; this uses the no-argument stopHeartRate, unlike onNewIntent.
        synchronized (this) {
            if(null != mWearDataBinder){
                DebugLog.logE("null != mWearDataBinder");
                mWearDataBinder.stopHeartRate();
                mWearDataBinder.setWearDataTransferListener(null);
                mWearDataBinder.setHeartRateDataListener(null);
            }
        }

        // Launches carrying either flag go back to a fresh MainActivity task whenever this screen
        // is destroyed, whatever its result.
        if(isWidget || isMobile){
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            finish();
        }
    }
}
