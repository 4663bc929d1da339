/*
 * Drives the watch's now-playing page: a cover picture inside a circular progress ring, a title,
 * and previous, play/pause and next buttons. updateMusicPlayUI fills these from a Music, decoding
 * cover bytes through an LRU cache keyed by the Music's code. When asked, it also restarts a
 * countdown timer that advances the ring once a second. Button taps go to the host activity
 * through IMusicPlayListener, and the play state comes back through receiverMusicPlay and
 * receiverMusicPause. mIsPlay true means the play icon is shown and the timer is paused.
 */
package com.beldetra.music.modules;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetra.music.R;
import com.beldetra.music.base.BaseFragment;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.base.util.BitmapUtil;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;
import com.beldetra.remind.libaray.utils.CountDownTimer;
import com.beldetra.music.view.CircleProgressView;

public class MusicPlayFragment extends BaseFragment implements View.OnClickListener{
    private TextView mTitleView;
    private ImageView mPictureView;
    private ImageView mPauseAndPlayView;
    private ViewGroup mImageMusicLayout;
    private CircleProgressView mProgressView;

    private LruCache<String, Bitmap> mLruCache;

    private Bitmap mDefaultPicture;

    private IMusicPlayListener mIMusicPlayListener;
    /**
     * True means paused: the play icon shows and the timer is held. Only updateMusicPlayUI and the
     * two receiver methods change it; taps do not.
     */
    private boolean mIsPlay = true;

    private int mWidth = 0;
    private int mHeight = 0;

    private CountDownTimer mMusicPlayerCountDownTimer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_play, container, false);

        mImageMusicLayout = (ViewGroup) view.findViewById(R.id.imageMusicLayout);

        // Both sides are half the screen width plus 20 px, so a 320 px wide screen gives a 180 by
        // 180 px area for the picture and ring.
        mWidth = getResources().getDisplayMetrics().widthPixels / 2;
        mHeight = getResources().getDisplayMetrics().widthPixels / 2;

        mWidth+=20;
        mHeight+=20;

        LinearLayout.LayoutParams imageMusicLayoutParams = (LinearLayout.LayoutParams) mImageMusicLayout.getLayoutParams();
        imageMusicLayoutParams.width = mWidth;
        imageMusicLayoutParams.height = mHeight;
        imageMusicLayoutParams.gravity = Gravity.CENTER;
        mImageMusicLayout.setLayoutParams(imageMusicLayoutParams);

        mPictureView = (ImageView) view.findViewById(R.id.fragment_music_picture);
        FrameLayout.LayoutParams pictureLayoutParams = (FrameLayout.LayoutParams) mPictureView.getLayoutParams();
        pictureLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        pictureLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        mPictureView.setLayoutParams(pictureLayoutParams);

        mProgressView = new CircleProgressView(mContext);
        mProgressView.setRingWidth(5);
        mProgressView.setRingColor(getResources().getColor(R.color.fragment_test_emo_pic_border));
        mProgressView.setRingProgressGradientColor(
                mContext.getResources().getColor(R.color.activity_testing_emo_ring_progress_start)
                , getResources().getColor(R.color.activity_testing_emo_ring_progress_end));
        mProgressView.setProgress(0.0f);

        FrameLayout.LayoutParams circleParam = new FrameLayout.LayoutParams(mWidth,mHeight);
        circleParam.gravity = Gravity.CENTER;
        // Index 0 puts the ring first in drawing order, beneath the picture view added by the
        // layout.
        mImageMusicLayout.addView(mProgressView,0, circleParam);

        mDefaultPicture = ((BitmapDrawable) getResources().getDrawable(R.drawable.music_picture_default)).getBitmap();
        mPictureView.setImageBitmap(mDefaultPicture);

        mTitleView = (TextView) view.findViewById(R.id.fragment_music_title);

        view.findViewById(R.id.fragment_music_previous).setOnClickListener(this);
        mPauseAndPlayView = (ImageView) view.findViewById(R.id.fragment_music_pause_and_play);
        mPauseAndPlayView.setOnClickListener(this);
        view.findViewById(R.id.fragment_music_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the host does not implement the interface, the listener stays null. Taps then send
        // nothing, though the play/pause icon still flips.
        if (activity instanceof IMusicPlayListener) {
            mIMusicPlayListener = (IMusicPlayListener)activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Capacity is an eighth of the maximum heap in bytes, matching sizeOf, which counts bitmap
        // bytes; with a 64 MB heap, about 8 MB of covers fit.
        mLruCache = new LruCache<String, Bitmap>((int) Runtime.getRuntime().maxMemory() / 8){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };

        // The cache is created first because updateMusicPlayUI reads it. The application's current
        // Music is then shown with its timer restarted.
        if(mApplication.getMusic() != null){
            DebugLog.logE("222222222222");
            updateMusicPlayUI(mApplication.getMusic(),true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // 结束时关闭定时器
        if (mMusicPlayerCountDownTimer != null) {
            mMusicPlayerCountDownTimer.cancel();
            mMusicPlayerCountDownTimer = null;
        }

        super.onDestroy();
    }

    /**
     * Replaces any running timer and resets the ring. A new timer starts only when the track
     * length is positive.
     */
    private void musicPlayerCountDownTimer(final Music music){
        if (mMusicPlayerCountDownTimer != null) {
            mMusicPlayerCountDownTimer.cancel();
            mMusicPlayerCountDownTimer = null;
        }

        mProgressView.setProgress(0.0f);

        if (music != null) {
            if (music.getMp3Time() > 0) {
                final float mp3CurrTime = music.getMp3CurrTime();
                if (mp3CurrTime > 0) {
                    // Dividing both times by 1000 cancels out, so this is current over total:
                    // 60000 ms into a 240000 ms track gives 0.25.
                    float progress = (mp3CurrTime / 1000.0f) / ((float) music.getMp3Time() / 1000.0f);
                    DebugLog.logE("mp3currtime progress : " + progress);
                    mProgressView.setProgress(progress);
                }
                DebugLog.logE("new CountDownTime()");
                mMusicPlayerCountDownTimer = new CountDownTimer();
                // The timer covers only what remains, 180000 ms in that example, ticking every
                // 1000 ms.
                mMusicPlayerCountDownTimer.setTotalTime(music.getMp3Time() - (long) mp3CurrTime);
                mMusicPlayerCountDownTimer.setIntervalTime(1000);
                mMusicPlayerCountDownTimer.setTimerLiener(new CountDownTimer.TimeListener() {

                    @Override
                    public void onFinish() {
                        HandlerToastUI.getDebugHandlerToastUI("onFinish");
                    }

                    @Override
                    public void onInterval(long totaltime, long remaintime) {

                        // Rebuilds the position from each tick. With totaltime 180000, remaintime
                        // 179000 and a start of 60000, the position is 180000 - 119000 = 61000 ms,
                        // giving progress of about 0.254.
                        float progress = (((float) totaltime - (remaintime - mp3CurrTime)) / 1000.0f) / ((float) music.getMp3Time() / 1000.0f);
                        mProgressView.setProgress(progress);

                        // Writes the position back into the shared Music, so a later timer restart
                        // for the same Music continues from here.
                        music.setMp3CurrTime((long) ((float) totaltime - (remaintime - mp3CurrTime)));
                    }
                });
                mMusicPlayerCountDownTimer.start();
            }
        }
    }
    
    /**
     * A play notice clears mIsPlay, which shows the pause icon and resumes the timer;
     * receiverMusicPause does the opposite.
     */
    public void receiverMusicPlay(){
        mIsPlay = false;
        pauseAndPlayStatus(mIsPlay);
    }
    
    public void receiverMusicPause(){
        mIsPlay = true;
        pauseAndPlayStatus(mIsPlay);
    }

    private void pauseAndPlayStatus(final boolean isPlay){
        if(isPlay){
            mPauseAndPlayView.setImageResource(R.drawable.music_play);

            if(mMusicPlayerCountDownTimer != null){
                mMusicPlayerCountDownTimer.pause();
            }
        }else{
            mPauseAndPlayView.setImageResource(R.drawable.music_pause);

            if(mMusicPlayerCountDownTimer != null){
                mMusicPlayerCountDownTimer.resume();
            }
        }
    }
    
    /**
     * Needs the cache built in onActivityCreated. The title falls back to a string resource when
     * the name is null.
     */
    public void updateMusicPlayUI(Music music, boolean isGetMusic){
        if(music != null){
            if(music.getName() != null){
                mTitleView.setText(music.getName());
            }else{
                mTitleView.setText(R.string.fragment_music_title_unkonwn);
            }
            

            // The cache key is the Music's code as a string. A miss decodes the cover bytes scaled
            // to mWidth by mHeight. A null byte array or an OutOfMemoryError falls back to the
            // default picture, which is then cached under that key too.
            Bitmap bitmap = mLruCache.get(music.getOnlyCode()+"");
            if(bitmap == null){
                if(music.getBitmapBytes() != null){
                    try {
                        bitmap = BitmapUtil.compress(getActivity(), music.getBitmapBytes(),mWidth, mHeight);
                    } catch (OutOfMemoryError e) {
                        bitmap = mDefaultPicture;
                    }
                }else{
                    bitmap = mDefaultPicture;
                }

                mLruCache.put(music.getOnlyCode()+"", bitmap);
            }

            mPictureView.setImageBitmap(mLruCache.get(music.getOnlyCode()+""));
            // A playing Music gives false here, which shows the pause icon.
            mIsPlay = !music.isPlayer();

            //更新音乐进度
            if(isGetMusic)
            	musicPlayerCountDownTimer(music);
            // Runs after any timer restart, so a Music that is not playing has its new timer
            // paused at once.
            pauseAndPlayStatus(mIsPlay);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.fragment_music_previous:
                if(mIMusicPlayListener != null){
                    mIMusicPlayListener.onPreviousListener();
                }
                break;
            case R.id.fragment_music_pause_and_play:
            	// Flips only the icon and timer; mIsPlay keeps its value and is what the activity
            	// receives, so a tap while paused (true) sends play.
            	pauseAndPlayStatus(!mIsPlay);
                if(mIMusicPlayListener != null){
                    mIMusicPlayListener.onPlayAndPauseListener(mIsPlay);
                }
                break;
            case R.id.fragment_music_next:
                if(mIMusicPlayListener != null){
                    mIMusicPlayListener.onNextListener();
                }
                break;
        }
    }

    /**
     * 音乐播放帮助接口
     */
    public interface IMusicPlayListener{
        public void onPreviousListener();
        /**
         * isPlay true asks the host to play and false to pause.
         */
        public void onPlayAndPauseListener(boolean isPlay);
        public void onNextListener();
    }
}
