/*
 * Builds the foreground media notification for AudioPlaybackService and receives the broadcasts
 * its buttons send. The constructor prepares one PendingIntent per button and clears earlier
 * notifications. startNotification registers this object for the action strings and puts the
 * service in the foreground. updateNotification redraws the view, and stopNotification unregisters
 * and leaves the foreground. mStarted keeps registration and unregistration paired and is mirrored
 * into the application. Button presses arrive in onReceive, which forwards each one to the service
 * that the application holds.
 */
package com.beldetra.music.audioplay;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.beldetra.music.EmoMusicApplication;
import com.beldetra.music.R;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.modules.main.MainActivity;
import com.beldetra.remind.libaray.utils.CommonUtils;

public class MediaNotificationManager extends BroadcastReceiver {
    private static final String TAG = MediaNotificationManager.class.getSimpleName();

    /**
     * Every PendingIntent uses this request code; they stay distinct because their intents carry
     * different actions, and Intent.filterEquals compares actions.
     */
    private static final int REQUEST_CODE = 100;
    public static final String ACTION_CANCEL = "com.beldetra.music.audioplay.cancel";
    public static final String ACTION_PREV = "com.beldetra.music.audioplay.prev";
    public static final String ACTION_PLAY = "com.beldetra.music.audioplay.play";
    public static final String ACTION_PAUSE = "com.beldetra.music.audioplay.pause";
    public static final String ACTION_NEXT = "com.beldetra.music.audioplay.next";
    public static final String ACTION_MAIN_ACTIVITY = "com.beldetra.music.MAIN";
    /**
     * This action is in the receiver filter but no button carries it; a broadcast with it makes
     * the service run playCompletion.
     */
    public static final String ACTION_COMPLETION = "com.beldetra.music.audioplay.completion";

    /**
     * startForeground, notify and cancel all share this id, so each update replaces the one
     * visible notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 412;

    private final AudioPlaybackService mService;
    /**
     * True from a successful startNotification until stopNotification, which stops the receiver
     * from being registered twice or unregistered when it was never registered.
     */
    private boolean mStarted = false;
    private NotificationManager mNotificationManager;
    private PendingIntent mPauseIntent;
    private PendingIntent mPlayIntent;
    private PendingIntent mPreviousIntent;
    private PendingIntent mNextIntent;
    private PendingIntent mCancelIntent;

    private PendingIntent mMainIntent;

    /**
     * onReceive drops any broadcast for which isFastDoubleClick returns true.
     */
    private CommonUtils commonUtils = new CommonUtils();
    private EmoMusicApplication mApplication;

    /**
     * Constructor.
     * @param service the AudioPlaybackService for starting foreground notification.
     */
    public MediaNotificationManager(final AudioPlaybackService service) {
        mService = service;
        mApplication = (EmoMusicApplication) mService.getApplication();
        mNotificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(mService, MainActivity.class);
        intent.setAction(ACTION_MAIN_ACTIVITY);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // MainActivity receives extra "flag" with value 1 when it is opened from the notification
        // body.
        intent.putExtra("flag", 1);
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
        // with these.
        mMainIntent = PendingIntent.getActivity(mService, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent preintent = new Intent(ACTION_PREV);
        mPreviousIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE, preintent,  PendingIntent.FLAG_UPDATE_CURRENT);

        Intent playIntent = new Intent(ACTION_PLAY);
        mPlayIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent pauseIntent = new Intent(ACTION_PAUSE);
        mPauseIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent nextIntent = new Intent(ACTION_NEXT);
        mNextIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cancelIntent = new Intent(ACTION_CANCEL);
        // Unlike the other buttons, cancel uses FLAG_CANCEL_CURRENT, so any earlier PendingIntent
        // with this action is cancelled and a new one is made.
        mCancelIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Clears notifications this app posted earlier, so a leftover media notification does not
        // sit next to the new one.
        mNotificationManager.cancelAll();
    }

    /**
     * Does nothing when music is null or the notification is already started. The first build uses
     * state 0, so the previous button starts hidden.
     */
    public void startNotification(final Music music) {
        if (music != null && !mStarted) {
            Notification notification = createNotification(music, 0);
            if(notification == null) return;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_NEXT);
            filter.addAction(ACTION_PAUSE);
            filter.addAction(ACTION_PLAY);
            filter.addAction(ACTION_PREV);
            filter.addAction(ACTION_CANCEL);
            filter.addAction(ACTION_COMPLETION);
            // The receiver is registered before the service enters the foreground, so the buttons
            // respond as soon as the notification appears.
            mService.registerReceiver(this, filter);

            mService.startForeground(NOTIFICATION_ID, notification);
            mStarted = true;
            mApplication.setMediaNotification(mStarted);
        }
    }

    /**
     * mStarted is cleared before cancelling, so a second call, or a call after an exception, is a
     * no-op.
     */
    public void stopNotification() {
        if (mStarted) {
            mStarted = false;
            mApplication.setMediaNotification(mStarted);
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
            // stopForeground(true) also removes the notification that startForeground showed.
            mService.stopForeground(true);
        }
    }

    /**
     * Rebuilds the notification with the given state and posts it under the same id. A null music
     * leaves the shown notification unchanged.
     */
    public void updateNotification(final Music music,final int state) {
        if (music != null) {
            Notification notification = createNotification(music,state);
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (!commonUtils.isFastDoubleClick()) {
            final String action = intent.getAction();

            switch (action) {
                // The pause button toggles the state instead of only pausing, so pressing it while
                // paused resumes playback.
                case ACTION_PAUSE:
                    mApplication.getService().togglePlaybackState();
                    break;
                // Pauses first, then stops the notification; stopping also unregisters this
                // receiver, so later button broadcasts reach nothing.
                case ACTION_CANCEL:
                    mApplication.getService().pausePlayback();
                    stopNotification();
                    break;
                case ACTION_PREV:
                    mApplication.getService().previousMusic();
                    break;
                case ACTION_NEXT:
                    mApplication.getService().nextMusic();
                    break;
                case ACTION_PLAY:
                    // Play resumes when the service reports a pause; otherwise it asks the service
                    // for downloadPlayMusic instead of toggling.
                    if (mApplication.getService().isPause()) {
                        mApplication.getService().togglePlaybackState();
                    } else {
                        mApplication.getService().downloadPlayMusic();
                    }
                    break;
                case ACTION_COMPLETION:
                    mApplication.getService().playCompletion();
                    break;
            }
        }
    }

    /**
     * Create a Notification based on track metadata and current playback state.
     */
    private Notification createNotification(final Music music,int state) {
        //获取音乐信息
        RemoteViews remoteView = new RemoteViews(mService.getPackageName(), R.layout.music_notification);
        // Each call inflates a fresh RemoteViews, so every field and click target is set again
        // here.
        remoteView.setTextViewText(R.id.musicNameTextView, music.getName());
        remoteView.setTextViewText(R.id.musicAuthorTextView, music.getSinger());
        // A recycled bitmap can no longer be drawn, so the default picture is used instead.
        if(music.getBitmap() != null && !music.getBitmap().isRecycled()){
            remoteView.setImageViewBitmap(R.id.songer_pic,music.getBitmap());
        }else{
            remoteView.setImageViewResource(R.id.songer_pic, R.drawable.music_picture_default);
        }
        remoteView.setOnClickPendingIntent(R.id.ll_parent, mMainIntent);
        remoteView.setOnClickPendingIntent(R.id.last_music, mPreviousIntent);
        remoteView.setOnClickPendingIntent(R.id.next_music, mNextIntent);
        remoteView.setOnClickPendingIntent(R.id.paly_pause_music, mPauseIntent);
        remoteView.setOnClickPendingIntent(R.id.paly_music, mPlayIntent);
        remoteView.setOnClickPendingIntent(R.id.cancelImageView, mCancelIntent);
        // state selects the arrows. With 0 the previous arrow is hidden, with 1 the next arrow is
        // hidden, and any other value, such as 2, shows both. INVISIBLE keeps the arrow's space,
        // so the layout does not shift.
        if (state == 0) {       //第一首歌
            remoteView.setViewVisibility(R.id.last_music,View.INVISIBLE);
            remoteView.setViewVisibility(R.id.next_music,View.VISIBLE);
        }else if(1 == state) {  //最后一首歌
            remoteView.setViewVisibility(R.id.last_music,View.VISIBLE);
            remoteView.setViewVisibility(R.id.next_music,View.INVISIBLE);
        }else{
            remoteView.setViewVisibility(R.id.last_music,View.VISIBLE);
            remoteView.setViewVisibility(R.id.next_music,View.VISIBLE);
        }

        // When isPlayer is true the pause button is shown and the play button removed. GONE frees
        // the space, so the two buttons swap in one spot.
        if(music.isPlayer()){
            remoteView.setViewVisibility(R.id.paly_pause_music,View.VISIBLE);
            remoteView.setViewVisibility(R.id.paly_music,View.GONE);
        }else{
            remoteView.setViewVisibility(R.id.paly_pause_music,View.GONE);
            remoteView.setViewVisibility(R.id.paly_music,View.VISIBLE);
        }

        // Update the builder attributes
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mService.getApplicationContext());
        // setOngoing keeps the user from swiping the notification away; it goes away through the
        // cancel button or stopNotification.
        notificationBuilder.setContent(remoteView)
                .setSmallIcon(R.drawable.ic_logo)
                .setOngoing(true)
                .setTicker(music.getName());

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        return notificationBuilder.build();
    }


}
