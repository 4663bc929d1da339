/*
 * Watch-side listener service that links the local heart-rate measurement with the phone over the
 * Mobvoi wearable API. A start message from the phone, or a binder call, runs the shared
 * HeartRateService with an internal listener that passes every event on to an external listener. A
 * successful run uploads the readings as a data item, optionally with a song being back-tested. It
 * then waits up to 60 s for the phone's emotion result, which arrives through onDataChanged along
 * with music data and errors. Handler message 2 carries the timeout and error signal, and the
 * emotion result cancels it.
 */
package com.beldetra.music.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.beldetra.music.EmoMusicWearApplication;
import com.beldetra.music.R;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.modules.TestingEmoActivity;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.entitys.MusicData;
import com.beldetra.remind.libaray.handlerui.HandlerPostUI;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;
import com.beldetra.remind.libaray.utils.NodeApiAsyncTask;
import com.beldetra.remind.libaray.utils.SerializableObject;
import com.mobvoi.android.common.ConnectionResult;
import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.common.api.ResultCallback;
import com.mobvoi.android.common.data.FreezableUtils;
import com.mobvoi.android.wearable.Asset;
import com.mobvoi.android.wearable.DataApi;
import com.mobvoi.android.wearable.DataEvent;
import com.mobvoi.android.wearable.DataEventBuffer;
import com.mobvoi.android.wearable.DataMap;
import com.mobvoi.android.wearable.DataMapItem;
import com.mobvoi.android.wearable.MessageEvent;
import com.mobvoi.android.wearable.Node;
import com.mobvoi.android.wearable.PutDataMapRequest;
import com.mobvoi.android.wearable.Wearable;
import com.mobvoi.android.wearable.WearableListenerService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WearDataTransferService extends WearableListenerService {

    /**
     * Static, so getMobvoiApiClient and in-app callers share the client connected in onCreate.
     */
    private static MobvoiApiClient mMobvoiApiClient;

    /**************************** 接收手机传输的数据 <->  心率测试   **********************************************/

    private static Float[] mHearRateFloats;
    private IHeartRateDataListener mExternalHearRateDataListener;
    private IWearDataTransferListener mIExternalWearDataTransferListener;

    private Context mContext;
    private EmoMusicWearApplication mApplication;
    private HeartRateService.HeartRateBinder mHeartRateBinder;
    /**
     * Song attached to the next upload; set by a back-test data item and cleared by the binder's
     * startHeartRate, so a manual run uploads readings only.
     */
    private MusicData mBackTestMusic = null;

    public static final long RECEIVE_MOBILE_DATA_TIMEOUT = 60 * 1000;

    private WearDataBinder mWearDataBinder = new WearDataBinder();

    public WearDataBinder getWearDataBinder() {
        return mWearDataBinder;
    }

    /**
     * Returned from onBind for in-app clients; its music commands go to the phone as one-off
     * messages.
     */
    public class WearDataBinder extends android.os.Binder {

        public void startHeartRate() {
            mBackTestMusic = null;
            startHeartRateService();
        }

        public void stopHeartRate() {
            // Stops the local run and also tells the phone to stop.
            stopHeartRateService(true);
        }

        /**
         * Pass false to stop locally without sending the phone a stop command.
         */
        public void stopHeartRate(boolean isMobile) {
            stopHeartRateService(isMobile);
        }

        public void setHeartRateDataListener(IHeartRateDataListener hearRateDataListener) {
            mExternalHearRateDataListener = hearRateDataListener;
        }

        public void setWearDataTransferListener(IWearDataTransferListener wearDataTransferListener) {
            mIExternalWearDataTransferListener = wearDataTransferListener;
        }

        public void sendMusicPlayMessage() {
            new SendMobileMessage(mMobvoiApiClient).execute(SendMobileMessage.SendMobileCommand.MUSIC_PLAY_COMMAND);
        }

        public void sendMusicPauseMessage() {
            new SendMobileMessage(mMobvoiApiClient).execute(SendMobileMessage.SendMobileCommand.MUSIC_PAUSE_COMMAND);
        }

        public void sendMusicNextMessage() {
            new SendMobileMessage(mMobvoiApiClient).execute(SendMobileMessage.SendMobileCommand.MUSIC_NEXT_COMMAND);
        }

        public void sendMusicPreviousMessage() {
            new SendMobileMessage(mMobvoiApiClient).execute(SendMobileMessage.SendMobileCommand.MUSIC_PREVIOUS_COMMAND);
        }

        public void sendGetMusicUIMessage() {
            new SendMobileMessage(mMobvoiApiClient).execute(SendMobileMessage.SendMobileCommand.MUSIC_UI_COMMAND);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registering here and again in onStartCommand lets the application reach this instance
        // however the service was started.
        EmoMusicWearApplication.sApplication.setService(this);

        mContext = this;
        mApplication = (EmoMusicWearApplication) mContext.getApplicationContext();

        initMobvoiApiClient();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EmoMusicWearApplication.sApplication.setService(this);
        DebugLog.logE("onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.logD("on bind, package name = " + getPackageName());
        String action = intent.getAction();
        IBinder ret;
        // Binds from the wearable framework get the listener binder from the superclass; any other
        // action gets the in-app binder.
        if ("com.mobvoi.android.wearable.BIND_LISTENER".equals(action)) {
            DebugLog.logE("on bind success, package name = " + getPackageName() + ", intent = " + action);
            ret = super.onBind(intent);
        } else {
            ret = mWearDataBinder;
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        mMobvoiApiClient.disconnect();
        super.onDestroy();
    }

    private void initMobvoiApiClient() {
        mMobvoiApiClient = (new MobvoiApiClient.Builder(this)).addApi(Wearable.API).build();
        mMobvoiApiClient.connect();
    }


    public MobvoiApiClient getMobvoiApiClient() {
        return mMobvoiApiClient;
    }


    /**
     * what 2 reports a phone-data error; it is posted immediately when upload fails or 60 s after
     * a successful upload, and is removed when the result arrives.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (null != mIExternalWearDataTransferListener) {
                        mIExternalWearDataTransferListener.mobileTransferWearDataError(getString(R.string.get_mobile_data_error));
                    }
                    break;

                default:
                    break;

            }
            return false;
        }
    });

    /**
     * Internal listener installed on HeartRateService; it passes each event on and adds the
     * phone-side steps.
     */
    private IHeartRateDataListener iHeartRateDataListener = new IHeartRateDataListener() {

        @Override
        public void startHeartRateDataListener() {

            if (null != mExternalHearRateDataListener) {
                mExternalHearRateDataListener.startHeartRateDataListener();
            }
        }

        @Override
        public void firstSuccedHeartRateValueListener() {
            if (null != mExternalHearRateDataListener) {
                mExternalHearRateDataListener.firstSuccedHeartRateValueListener();
            }
        }

        @Override
        public void succedHeartRateListener(final Float[] heartRateFloats) {

            // Upload goes through NodeApiAsyncTask: its success callback sends the data item, its
            // failure callback raises the error message at once.
            new NodeApiAsyncTask(mApplication.getService().getMobvoiApiClient(), new NodeApiAsyncTask.INodeConnectListener() {
                @Override
                public void successListener() {

                    sendHeartRateDataItem(heartRateFloats);

                }

                @Override
                public void failsListener() {

                    mHandler.sendEmptyMessage(2);

                }
            }).execute();

            mHearRateFloats = heartRateFloats;

            DebugLog.logE("heart rate float lenght : " + mHearRateFloats.length);

            // The external listener hears about success right away, before the upload finishes.
            if (null != mExternalHearRateDataListener) {
                mExternalHearRateDataListener.succedHeartRateListener(heartRateFloats);
            }

        }

        @Override
        public void failsHeartRateListener() {
            if (null != mExternalHearRateDataListener) {
                mExternalHearRateDataListener.failsHeartRateListener();
            }

            // A failed measurement also tells the phone to stop.
            new SendMobileMessage(mMobvoiApiClient).execute(SendMobileMessage.SendMobileCommand.STOP_COMMAND);
        }

        @Override
        public void heartRateValueListener(Float value) {
            if (null != mExternalHearRateDataListener) {
                mExternalHearRateDataListener.heartRateValueListener(value);
            }
        }
    };

    @Override
    public void onPeerConnected(Node node) {
        DebugLog.logD("onPeerConnected : " + node.getId());
    }

    @Override
    public void onPeerDisconnected(Node node) {
        DebugLog.logD("onPeerDisconnected : " + node.getId());
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        DebugLog.logD("onDataChanged: " + dataEvents);
        // The events are frozen into a list first so the buffer can be closed before processing.
        final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        dataEvents.close();
        // Waits up to 30 s to reconnect; if that fails, every event in this batch is dropped.
        if (!mMobvoiApiClient.isConnected()) {
            ConnectionResult connectionResult = mMobvoiApiClient
                    .blockingConnect(30, TimeUnit.SECONDS);
            if (!connectionResult.isSuccess()) {
                return;
            }
        }
        for (DataEvent event : events) {
            // Only changed items are routed by path; deletions are ignored.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                String path = event.getDataItem().getUri().getPath();
                final DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                DebugLog.logD(path);

                if ("/com_beldetra_music_heart_rate_emo_result_path".equals(path)) {
                    getHeartRateEmoResult(dataMapItem);
                } else if ("/com_beldetra_music_error_path".equals(path)) {
                    getMobileError(dataMapItem);
                } else if ("/com_beldetra_music_music_data_path".equals(path)) {
                    getMusicUIData(dataMapItem);
                } else if ("/com_beldetra_music_music_data_back_test".equals(path)) {
                    heartRateBackTest(dataMapItem);
                } else {
                    DebugLog.logD("Unrecognized path: " + path);
                }
            } else if (event.getType() == DataEvent.TYPE_DELETED) {
            }
        }
    }


    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        String pathString = messageEvent.getPath();
        if ("/com_beldetra_music_start_heart_rate_service_path".equals(pathString)) {

            // The start command to the phone is posted 100 ms later, while the activity launch
            // below is posted without a delay.
            HandlerPostUI.getHandlerPostUI(new Runnable() {
                @Override
                public void run() {
                    new SendMobileMessage(mMobvoiApiClient).execute(SendMobileMessage.SendMobileCommand.START_COMMAND);
                }
            }, 100);

            DebugLog.logE("start testing emo");

            HandlerPostUI.getHandlerPostUI(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContext, TestingEmoActivity.class);
                    intent.putExtra("isMobile", true);
                    // A new task is needed because the activity is started from a service context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

        } else if ("/com_beldetra_music_heart_rate_test_stop_path".equals(pathString)) {
            if (null != mExternalHearRateDataListener) {
                mExternalHearRateDataListener.failsHeartRateListener();
            }

        } else if ("/com_beldetra_music_music_play_path".equals(pathString)) {
            // Play, pause and list updates are only relayed to the UI through the application
            // broadcast, with one empty value each.
            mApplication.broadcastUpdateUICommand(new String[]{"update_ui_play"}, new String[]{""});
        } else if ("/com_beldetra_music_music_pause_path".equals(pathString)) {
            mApplication.broadcastUpdateUICommand(new String[]{"update_ui_pause"}, new String[]{""});
        } else if ("/com_beldetra_music_download_music_list_path".equals(pathString)) {
            mApplication.broadcastUpdateUICommand(new String[]{"update_ui_music_list"}, new String[]{""});
        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void getMobileError(DataMapItem dataMapItem) {
        final DataMap dataMap = dataMapItem.getDataMap();
        // A missing or empty error shows no toast but still goes to the listener, possibly as
        // null.
        final String error = dataMap.getString("error_key");
        if (!TextUtils.isEmpty(error)) {
            HandlerToastUI.getHandlerToastUI(error);
        }

        if (null != mIExternalWearDataTransferListener) {
            mIExternalWearDataTransferListener.mobileTransferWearDataError(error);
        }

    }

    /**
     * Blocks until the asset descriptor is available, then reads it in 4 KB chunks; a 10000-byte
     * asset is read as 4096, 4096 and 1808 bytes. Returns null if reading throws.
     */
    private byte[] getBytesByAsset(Asset asset) {

        //不能放在主线程里面直接await
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                mMobvoiApiClient, asset).await().getInputStream();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int count = 0;
        byte[] bytes = null;
        try (assetInputStream) {

            while ((count = assetInputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            baos.flush();
            bytes = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;

    }

    /**
     * Returns null when the item has no asset, the asset is empty, or deserialization gives null.
     */
    private Music getMusicByDataMapItem(DataMapItem dataMapItem) {
        Music music = null;

        Asset asset = dataMapItem.getDataMap()
                .getAsset("music_data_tran_key");
        if (null == asset) {
            DebugLog.logE("111111111");
        } else {

            byte[] bytes = getBytesByAsset(asset);

            if (null != bytes && bytes.length > 0) {

                MusicData musicData = (MusicData) SerializableObject.byte2Object(mContext, bytes);
                DebugLog.logE("33333333");
                if (null != musicData) {
                    DebugLog.logE("22222222222");
                    music = new Music(musicData);
                }
            }

            DebugLog.logE("555555555555");
        }
        return music;
    }

    private void getMusicUIData(DataMapItem dataMapItem) {

        // The music is stored even when null, so the UI update can clear the current song.
        Music music = getMusicByDataMapItem(dataMapItem);
        mApplication.setMusic(music);
        mApplication.broadcastUpdateUICommand(new String[]{"update_ui_get_music"}, new String[]{""});

    }

    private void heartRateBackTest(DataMapItem dataMapItem) {
        Music music = getMusicByDataMapItem(dataMapItem);
        // no song to test against: nothing is measured
        if (null == music) {
            return;
        }
        HandlerToastUI.getDebugHandlerToastUI(music.getName());
        // Kept so sendHeartRateDataItem returns this song to the phone under the same asset key.
        mBackTestMusic = music.getMusicData();

        startHeartRateService();
    }

    /**
     * Needs the application's static HeartRateService to be set; each start reinstalls the
     * internal listener before starting.
     */
    private void startHeartRateService() {
        HeartRateService heartRateService = EmoMusicWearApplication.sHeartRateService;
        mHeartRateBinder = heartRateService.getHeartRateBinder();
        mHeartRateBinder.setHeartRateDataListener(iHeartRateDataListener);
        heartRateService.startHearRate();
    }

    private void stopHeartRateService(boolean isSend) {
        // If no run was ever started here, only the optional stop command is sent.
        if (null != mHeartRateBinder) {
            mHeartRateBinder.stopHearRate();
        }
        if (isSend) {
            new SendMobileMessage(mMobvoiApiClient).execute(SendMobileMessage.SendMobileCommand.STOP_COMMAND);
        }
    }

    private void getHeartRateEmoResult(DataMapItem dataMapItem) {
        final DataMap dataMap = dataMapItem.getDataMap();
        final String result = dataMap.getString("heart_rate_emo_result_key");

        // The raw JSON goes to the listener before parsing, so the listener gets it even if
        // parsing fails.
        if (null != mIExternalWearDataTransferListener) {
            mIExternalWearDataTransferListener.getHeartRateEmoResult(result);
        }

        EmoResult emoResult = JSON.parseObject(result, EmoResult.class);
        if (null != mApplication) {
            mApplication.updateViewEmoResultSucceed(emoResult);
        }

        // The parsed result is also saved under a fixed key.
        SerializableObject.saveObject(this, emoResult, "emoresult_key");

        // The result has arrived, so the pending timeout or error message is cancelled.
        mHandler.removeMessages(2);
    }

    private void sendHeartRateDataItem(Float[] heartRateFloats) {
        // Float[] is unboxed to float[] because the data map stores primitive float arrays.
        float[] heartRateArrays = new float[heartRateFloats.length];
        for (int i = 0; i < heartRateArrays.length; i++) {
            heartRateArrays[i] = heartRateFloats[i];
        }
        PutDataMapRequest putDataMapReq = PutDataMapRequest
                .create("/com_beldetra_music_heart_rate_data_path");
        DataMap dataMap = putDataMapReq.getDataMap();
        dataMap.putFloatArray("heart_rate_array_key", heartRateArrays);

        // Present only for back-test runs; an empty serialization is left out.
        if (null != mBackTestMusic) {
            byte[] bytes = SerializableObject.object2Byte(mContext, mBackTestMusic);
            if (null != bytes && bytes.length > 0) {
                Asset asset = Asset.createFromBytes(bytes);
                dataMap.putAsset("music_data_tran_key", asset);
            }
        }

        Wearable.DataApi
                .putDataItem(mMobvoiApiClient, putDataMapReq.asPutDataRequest())
                .setResultCallback(
                        new ResultCallback<DataApi.DataItemResult>() {
                            @Override
                            public void onResult(DataApi.DataItemResult dataItemResult) {
                                if (dataItemResult.getStatus().isSuccess()) {
                                    // The 60 s wait for the phone's result starts only when the
                                    // upload succeeds and a listener is set, so no timeout is set
                                    // otherwise.
                                    if (null != mIExternalWearDataTransferListener) {
                                        mIExternalWearDataTransferListener.sendHeartRateDataSucced();
                                        mHandler.sendEmptyMessageDelayed(2, RECEIVE_MOBILE_DATA_TIMEOUT);
                                    }
                                }
                            }
                        });
    }
}
