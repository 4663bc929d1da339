/*
 * Home screen offering several ways to reach mood-based music: voice, camera, local files,
 * favorites, a manual emotion grid in a bottom popup, and a heart-rate test run through a bound
 * MobileDataTransferService. initViews binds the service, and onServiceConnected stores the binder
 * and registers a HeartRateEmoResult listener. A heart-rate tap asks the binder to update the mood
 * and arms a delayed watch reminder; startHeartRateTest cancels that reminder and opens a testing
 * dialog whose wave image a Timer animates through mHandler. A chosen or measured EmoResult is
 * saved under "emoresult_key" and handed to goMainActivity, which starts MainActivity and
 * finishes. When opened with INTENT_FROM_MAIN, the close button, a downward swipe and back all
 * leave with a slide-out animation.
 */
package com.beldetra.music.modules.home;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.beldetra.music.EmoMusicApplication;
import com.beldetra.music.R;
import com.beldetra.music.adapter.EmotionAdapter;
import com.beldetra.music.base.baseactivity.BaseActivity;
import com.beldetra.music.base.util.DisplayUtil;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.music.service.MobileDataTransferService;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.handlerui.HandlerPostUI;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;
import com.beldetra.remind.libaray.utils.DateUtils;
import com.beldetra.remind.libaray.utils.SerializableObject;
import com.beldetra.umenglibrary.UmengEvent;
import com.beldetra.umenglibrary.UmengSocialLogin;
import com.beldetra.umenglibrary.UmengUpdate;
import com.beldetra.umenglibrary.User;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 入口页面
 */
public class HomeActivity extends BaseActivity {

    /**
     * Root layout: it receives the top padding and is the anchor the emotion popup is shown
     * against.
     */
    private RelativeLayout mLayout;
    private static final String TAG = "TAG";
    public static final String INTENT_FROM = "intentFrom";
    public static final int INTENT_FROM_INIT = 1;
    public static final int INTENT_FROM_MAIN = 2;
    /**
     * Y of the last ACTION_DOWN, compared with the ACTION_UP position against mDY, a 20-pixel
     * threshold.
     */
    private float mStartY = 0;
    private final float mDY = 20;
    private PopupWindow mPopupWindow;//弹出情绪List布局

    /**
     * Heart-rate testing dialog; showTestingEmoDialog replaces it, and a result, a stop or a
     * failure cancels it.
     */
    private Dialog mDialog;
    /**
     * Wave image of the current testing dialog; set only in showTestingEmoDialog, so MSG_WAVE_STEP
     * must not arrive before a dialog exists.
     */
    private ClipDrawable mWaveClipDrawable;
    private static final int MSG_WAVE_STEP = 0x123;
    /**
     * 10000 is the top of the Drawable level range, so a ClipDrawable at this level shows its full
     * image.
     */
    private final int MAX_LEVEL = 10000;
    private final int STEP_LEVEL = 5;
    /**
     * Null until the service connects and again after a disconnect; every use checks for null
     * first.
     */
    private MobileDataTransferService.HeartRateBinder mHeartRateBinder;

    //心率Activity控制
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // What 0 shows the watch-connect toast, armed by the heart-rate click; MSG_WAVE_STEP
            // moves the wave one step.
            switch (msg.what) {
                case 0:
                    HandlerToastUI.getHandlerToastUI(getString(R.string.please_connect_your_watch));
                    break;
                //显示波动
                case MSG_WAVE_STEP:
                    int level = mWaveClipDrawable.getLevel();
                    // Once the level has gone past 10000 it restarts at 0, so the wave sweeps from
                    // empty to full over and over.
                    if (level > MAX_LEVEL) {
                        mWaveClipDrawable.setLevel(0);
                    } else {
                        mWaveClipDrawable.setLevel(mWaveClipDrawable.getLevel() + STEP_LEVEL);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mHeartRateBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to HeartRateBinder, so the service must return that type from
            // onBind.
            mHeartRateBinder = (MobileDataTransferService.HeartRateBinder) service;
            mHeartRateBinder.setHeartRateEmoResultListener(new HeartRateEmoResult());
        }
    };



    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_home;
    }


    @Override
    public void initViews() {
        mLayout = (RelativeLayout) findViewById(R.id.activity_home_layout);
        setRootViewPaddingTop(mLayout);
        ImageView off = (ImageView) findViewById(R.id.activity_home_off);
        // The close button appears only when Home was opened over MainActivity.
        if (isFromMainActivity()) {
            off.setVisibility(View.VISIBLE);
        } else {
            off.setVisibility(View.GONE);
        }

        ImageView collection = (ImageView) findViewById(R.id.activity_home_collection);
        new UmengSocialLogin(this);
        User user = UmengSocialLogin.getUser(mContext);
        // The favorites button stays hidden while no logged-in user is returned.
        if (user == null) {
            collection.setVisibility(View.GONE);
        } else {
            collection.setVisibility(View.VISIBLE);
        }

        //Umeng-有更新
        UmengUpdate.updateAPP(mContext, false);

        //绑定MobileDataTransferService 的心率监听
        Intent intent = new Intent(mContext, MobileDataTransferService.class);
        // The heart rate listener is attached in onServiceConnected, so test events only arrive
        // after the bind completes. onDestroy clears the listener and unbinds.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_home_off:
                // Close goes through onBackPressed so it gets the same slide-out exit as the back
                // key.
                onBackPressed();
                break;

            //Umeng-点击语音控制按钮
            case R.id.activity_home_voice:
                UmengEvent.onEvent(mContext,"event_voice");
                openActivity(this,new Intent(this, VoiceActivity.class),R.anim.alpha,R.anim.alpha_exit);
                break;

            //镜子测试心率
            case R.id.activity_home_herat_rate:
                // With no bound binder yet, the tap does nothing and no reminder is armed.
                if (mHeartRateBinder != null) {
                    //Umeng-点击镜子脉搏检测按钮
                    UmengEvent.onEvent(mContext,"event_pulse");
                    mHeartRateBinder.updateMoodMessage();
                    // Unless the watch answers with "test start", ask for it to be connected.
                    mHandler.sendEmptyMessageDelayed(0, 5000);
                }
                break;

            //Umeng-情绪选择按钮
            case R.id.activity_home_emotion:
                UmengEvent.onEvent(mContext,"event_select");
                showEmotion();
                break;

            //Umeng-点击拍照识别按钮
            case R.id.activity_home_camera:
                UmengEvent.onEvent(mContext,"event_camera");
                openActivity(this,new Intent(this, CameraActivity.class),R.anim.alpha,R.anim.alpha_exit);
                break;

            //Umeng-点击本地音乐按钮
            case R.id.activity_home_local:
                UmengEvent.onEvent(mContext,"event_local");
                openActivity(this,new Intent(this, LocalActivity.class),R.anim.alpha,R.anim.alpha_exit);
                break;

            //Umeng-点击收藏音乐按钮
            case R.id.activity_home_collection:
                UmengEvent.onEvent(mContext,"event_favorite");
                Intent intent = new Intent(this, CollectionActivity.class);
                // CollectionActivity gets its INTENT_FROM_HOME, 0, which matches neither
                // INTENT_FROM_INIT nor INTENT_FROM_MAIN.
                intent.putExtra(CollectionActivity.INTENT_FROM, CollectionActivity.INTENT_FROM_HOME);
                openActivity(this,intent,R.anim.alpha,R.anim.alpha_exit);
                break;
            default:
                break;
        }
    }

    //更新情绪识别结果
    public void updateTestEmoView(EmoResult emoResult) {
        // Runs on the UI thread through HandlerPostUI; the result is saved before the screen is
        // left so MainActivity can read it back.
        SerializableObject.saveObject(mContext, emoResult, "emoresult_key");
        goMainActivity(emoResult.getRc_main());
    }

    private void goMainActivity(String rcmain) {
        //啟動MainActivity，開始播放心率歌曲
        Intent intent = new Intent(HomeActivity.this, MainActivity.class);
        // MainActivity opens in a cleared task, so a main screen under Home is not left below it.
        // The activity is finished right after, so Home is not left on the back stack either.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Only the main emotion string is passed on; the full result is in storage.
        intent.putExtra("rc_main", rcmain);
        openActivity(this,intent,R.anim.alpha,R.anim.slid_bottom);
        finish();
    }


    private void showTestingEmoDialog() {
        // Dismissing an older dialog runs its dismiss listener, which cancels its timer and calls
        // stopHeartRateTest on the binder.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new Dialog(mContext, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.testing_emo_dialog, null);
        ImageView ivWave = (ImageView) view.findViewById(R.id.testing_emo_dialog_wave);
        // The layout's wave image must be a ClipDrawable, or this cast throws.
        mWaveClipDrawable = (ClipDrawable) ivWave.getDrawable();
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams dialogWindowAttr = dialogWindow.getAttributes();
        // Integer division comes first: a 1080-pixel screen gives 1080 / 4 = 270, times 3 = 810
        // pixels.
        dialogWindowAttr.width = getResources().getDisplayMetrics().widthPixels / 4 * 3;
        dialogWindow.setAttributes(dialogWindowAttr);
        // Back closes the dialog, but a touch outside it does not.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        // One Timer per dialog; its task runs off the UI thread, so it only posts messages and
        // mHandler changes the drawable.
        final Timer timer = new Timer();
        // Dialog.cancel also ends in dismiss, so every way the dialog closes cancels the timer and
        // tells the binder to stop the test.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                timer.cancel();
                if (mHeartRateBinder != null) {
                    mHeartRateBinder.stopHeartRateTest();
                }
            }
        });
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            final long delay = 1000;
            final long period = 1;

            @Override
            public void onShow(DialogInterface dialog) {
                // The timer fires every 1 ms after a 1 s delay, and each tick posts MSG_WAVE_STEP to
                // mHandler. That raises the clip level by 5, so a full sweep of 10000 takes about
                // 2000 ticks, and the level then wraps to 0.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(MSG_WAVE_STEP);
                    }
                }, delay, period);
            }
        });
        // If show throws, the exception is printed and the wave timer is never scheduled, since
        // onShow does not run.
        try {
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置PopuWindow显示,情绪选择
     */
    private void showEmotion() {
        // A new popup is built when none exists or the current one is showing; a hidden one is
        // shown again as it is.
        if (mPopupWindow == null || mPopupWindow.isShowing()) {
            View popupView = getLayoutInflater().inflate(R.layout.home_emotion, null);
            int windowHeight = getResources().getDisplayMetrics().heightPixels;
            // Height is a third of the screen plus navigation bar: 1794 + 126 = 1920 gives 640
            // pixels.
            mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, (windowHeight + DisplayUtil.getNavigationBarHeight(this)) / 3);
            GridView gridView = (GridView) popupView.findViewById(R.id.home_emotion_gv);
            // An empty ColorDrawable is transparent, so grid taps draw no selection highlight.
            gridView.setSelector(new ColorDrawable());

            final EmotionAdapter emotionAdapter = new EmotionAdapter(this);

            gridView.setAdapter(emotionAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismissing first runs the popup's dismiss listener, which restores the
                    // window's alpha and dim before leaving.
                    mPopupWindow.dismiss();
                    String emo = (String) emotionAdapter.getItem(position);

                    // Only the text before the first full-width comma is kept, so "A，B" becomes
                    // "A"; an empty or null item is left as it is.
                    if (!TextUtils.isEmpty(emo)) {
                        emo = emo.split("，")[0];
                    }
                    EmoResult emoResult = new EmoResult();
                    // Manual choices get a local timestamp in yyyyMMddHHmmss form, since no server
                    // time exists.
                    emoResult.setServertime(DateUtils.getCurrentDate("yyyyMMddHHmmss"));
                    emoResult.setRc_main(emo);
                    SerializableObject.saveObject(mContext, emoResult, "emoresult_key");
                    // The chosen result also goes to the service when the application holds one;
                    // otherwise it is only saved locally.
                    if (mApplication.getMobileTransService() != null) {
                        mApplication.getMobileTransService().sendHeartRateEmoResult(emoResult);
                    }
                    // Marks the music type as a manual emotion choice before MainActivity starts.
                    mApplication.setPlayMusicType(EmoMusicApplication.PlayMusicType.EMO_SELECT);
                    goMainActivity(emoResult.getRc_main());
                }
            });

            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the dimming applied when the popup opened, with full alpha and no
                    // dim.
                    WindowManager.LayoutParams windowParams = HomeActivity.this.getWindow().getAttributes();
                    windowParams.alpha = 1f;
                    windowParams.dimAmount = 0f;
                    HomeActivity.this.getWindow().setAttributes(windowParams);
                }
            });

            mPopupWindow.setFocusable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable()); //点击其他地方popupwindow消失
            mPopupWindow.setAnimationStyle(R.style.PopupWindow);
            mPopupWindow.showAtLocation(mLayout, Gravity.BOTTOM, 0, 0);
            // Dims Home behind the popup: the window goes to 0.7 alpha and the area behind it to
            // 0.7 dim.
            WindowManager.LayoutParams windowAttr = getWindow().getAttributes();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            windowAttr.alpha = 0.7f;
            windowAttr.dimAmount = 0.7f;
            getWindow().setAttributes(windowAttr);
        } else {
            mPopupWindow.showAtLocation(mLayout, Gravity.BOTTOM, 0, 0);//弹出位置
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isFromMainActivity()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartY = ev.getY();
                    Log.d(TAG, "mStartY=" + mStartY);
                    break;
                case MotionEvent.ACTION_UP:
                    float endY = ev.getY();
                    Log.d(TAG, "endY=" + endY);
                    //下降
                    if (endY - mStartY > mDY) {
                        onBackPressed();
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isFromMainActivity()) {
            // The from-main case leaves with the slide-to-bottom animation.
            overridePendingTransition(R.anim.alpha, R.anim.slid_bottom);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared first so the service stops calling into this destroyed activity.
        if (mHeartRateBinder != null) {
            mHeartRateBinder.setHeartRateEmoResultListener(null);
        }
        // An open testing dialog is closed; its dismiss listener cancels its timer.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Always unbinds; initViews always binds.
        unbindService(mServiceConnection);
    }

    private boolean isFromMainActivity() {
        Intent intent = getIntent();
        // A missing extra counts as INTENT_FROM_INIT, so only an explicit INTENT_FROM_MAIN returns
        // true.
        if (intent != null && intent.getIntExtra(INTENT_FROM, INTENT_FROM_INIT) == INTENT_FROM_MAIN) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Service callbacks for a heart-rate test; startHeartRateTest and heartRateEmoResultListener
     * reach the UI through HandlerPostUI.
     */
    private class HeartRateEmoResult implements MobileDataTransferService.HeartRateEmoResultListener {
        @Override
        public void startHeartRateTest() {
            // The watch answered, so the pending connect-your-watch toast, message 0, is
            // withdrawn.
            mHandler.removeMessages(0);
            HandlerPostUI.getHandlerPostUI(new Runnable() {
                @Override
                public void run() {
                    showTestingEmoDialog();
                }
            });
        }

        @Override
        public void startObtainEmoResult() {

        }

        @Override
        public void heartRateEmoResultListener(final EmoResult emoResult) {
            DebugLog.logD(emoResult.toString());
            HandlerPostUI.getHandlerPostUI(new Runnable() {
                @Override
                public void run() {
                    updateTestEmoView(emoResult);
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                }
            });
        }

        @Override
        public void stopHeartRateTest() {
            // Cancelling runs the dismiss listener, which stops the timer and calls
            // stopHeartRateTest on the binder.
            if (mDialog != null) {
                mDialog.cancel();
            }
        }

        @Override
        public void failsObtainEmoResult(String message) {
            // A failure closes the dialog the same way as a stop; the message is not shown.
            if (mDialog != null) {
                mDialog.cancel();
            }
        }
    }
}
