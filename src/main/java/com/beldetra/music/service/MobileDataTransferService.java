/*
 * Runs on the phone and bridges a paired watch with the app's music player through a
 * MobvoiApiClient that init builds and connects in onCreate. Watch messages are routed by path in
 * onMessageReceived to start or stop heart-rate tests or to control playback. Data items arriving
 * in onDataChanged carry heart-rate arrays. Without a usable music asset, the rates go to
 * HeartRateEmoResult, which queries a rate service in the background and reports the result or an
 * error to the watch and to a bound listener. With one, the rates are posted as a back-test for
 * that song.
 */
package com.beldetra.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.support.http.inetworklistener.IBaseResponse;
import com.android.support.http.networkhandler.BaseErrorListener;
import com.android.support.http.networkhandler.BaseStateListener;
import com.android.support.http.networkutils.AsyncNetworkUtils;
import com.beldetra.music.EmoMusicApplication;
import com.beldetra.music.R;
import com.beldetra.music.entitys.Music;
import com.beldetra.music.protocol.music.MusicBackTestRequest;
import com.beldetra.music.protocol.network.response.BaseSuccessResponse;
import com.beldetra.remind.libaray.debug.DebugLog;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.entitys.MusicData;
import com.beldetra.remind.libaray.handlerui.HandlerToastUI;
import com.beldetra.remind.libaray.utils.ConfigManager;
import com.beldetra.remind.libaray.utils.NodeApiAsyncTask;
import com.beldetra.remind.libaray.utils.SerializableObject;
import com.beldetra.sdk.netaccess.NetTransfer;
import com.beldetra.sdk.util.SDKAppInit;
import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.common.data.FreezableUtils;
import com.mobvoi.android.wearable.Asset;
import com.mobvoi.android.wearable.DataEvent;
import com.mobvoi.android.wearable.DataEventBuffer;
import com.mobvoi.android.wearable.DataMapItem;
import com.mobvoi.android.wearable.MessageEvent;
import com.mobvoi.android.wearable.Node;
import com.mobvoi.android.wearable.PutDataMapRequest;
import com.mobvoi.android.wearable.Wearable;
import com.mobvoi.android.wearable.WearableListenerService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending WearableListenerService lets the platform deliver watch messages and data events here.
 * The service also registers itself with the application so player code can call its send methods.
 */
public class MobileDataTransferService extends WearableListenerService {

    /**
     * Set to this in both onCreate and onStartCommand, and passed to SendWearMessage,
     * ConfigManager, toasts and serialization helpers.
     */
    private Context mContext;
    /**
     * Created and connected once in init, used by every outgoing send and by asset reads, and
     * disconnected in onDestroy.
     */
    private MobvoiApiClient mMobvoiApiClient;
    /**
     * ConfigManager key that is true while a watch heart-rate test is running. It is cleared when
     * the watch sends the stop path and again when HeartRateEmoResult finishes, whatever its
     * outcome.
     */
    public final static String CONFIG_WEAR_START_HEART_RATE = "config_wear_start_heart_rate";
    /**
     * Set only through HeartRateBinder and may be null, so every callback site checks it first.
     */
    private HeartRateEmoResultListener mHeartRateEmoResultListener;
    /**
     * The same instance is returned by onBind for non-listener binds and by getHeartRateBinder, so
     * all local clients share one listener slot.
     */
    private HeartRateBinder mBinder = new HeartRateBinder();
    private EmoMusicApplication mApplication;

    /**
     * Local-client handle. Setting a listener replaces any earlier one, and passing null stops the
     * callbacks.
     */
    public class HeartRateBinder extends Binder {

        public void setHeartRateEmoResultListener(HeartRateEmoResultListener heartRateEmoResultListener) {
            mHeartRateEmoResultListener = heartRateEmoResultListener;
        }

        /**
         * Sends the start command to the watch, so the watch begins a heart-rate test.
         */
        public void updateMoodMessage() {
            new SendWearMessage(mContext, mMobvoiApiClient)
                            .execute(SendWearMessage.SendWearCommand.START_HEART_RATE_COMMAND);
        }

        public void stopHeartRateTest() {
            new SendWearMessage(mContext, mMobvoiApiClient)
                            .execute(SendWearMessage.SendWearCommand.STOP_HEART_RATE_COMMAND);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mApplication = (EmoMusicApplication) getApplication();
        // Registering here lets the player and activities reach this instance through the
        // application.
        EmoMusicApplication.sApplication.setMobileTransService(this);
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registration is repeated because a restart may arrive without onCreate being the last
        // entry point. START_REDELIVER_INTENT asks the system to recreate the service and resend
        // the last intent if it is killed.
        mContext = this;
        mApplication = (EmoMusicApplication) getApplication();
        EmoMusicApplication.sApplication.setMobileTransService(this);
        super.onStartCommand(intent, flags, startId);
        return Service.START_REDELIVER_INTENT;
    }

    private void init() {
        // Only the Wearable API is added. connect() returns at once, so the client may not be
        // connected yet when the first send runs.
        mMobvoiApiClient = new MobvoiApiClient.Builder(this).addApi(Wearable.API).build();
        mMobvoiApiClient.connect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The listener bind action must reach the superclass so platform events are still
        // delivered. Any other action gets mBinder.
        String action = intent.getAction();
        return "com.mobvoi.android.wearable.BIND_LISTENER".equals(action) ? super.onBind(intent) : mBinder;
    }

    /**
     * Tells the watch the phone started playback. It is called by other components through the
     * registered instance.
     */
    public void sendMusicPlayMessage() {
        new SendWearMessage(mContext, mMobvoiApiClient)
                        .execute(SendWearMessage.SendWearCommand.MUSIC_PLAY_COMMAND);
    }

    public void sendMusicPauseMessage() {
        new SendWearMessage(mContext, mMobvoiApiClient)
                        .execute(SendWearMessage.SendWearCommand.MUSIC_PAUSE_COMMAND);
    }

    public void sendDownloadMusicList() {
        new SendWearMessage(mContext, mMobvoiApiClient)
                        .execute(SendWearMessage.SendWearCommand.MUSIC_DOWNLOAD_LIST_COMMAND);
    }

    @Override
    public void onPeerConnected(Node peer) {
    }

    @Override
    public void onPeerDisconnected(Node peer) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Unknown paths fall through every branch and are ignored.
        String pathString = messageEvent.getPath();
        if ("/com_beldetra_music_heart_rate_test_stop_path".equals(pathString)) {
            // The flag is stored before notifying the listener, so the listener already sees the
            // stopped state.
            ConfigManager.getInstance(mContext).putBoolean(CONFIG_WEAR_START_HEART_RATE, false);
            if (null != mHeartRateEmoResultListener) {
                mHeartRateEmoResultListener.stopHeartRateTest();
            }
        } else if ("/com_beldetra_music_heart_rate_test_start_path".equals(pathString)) {
            ConfigManager.getInstance(mContext).putBoolean(CONFIG_WEAR_START_HEART_RATE, true);
            messageEvent.getData();
            if (null != mHeartRateEmoResultListener) {
                mHeartRateEmoResultListener.startHeartRateTest();
            }
        } else if ("/com_beldetra_music_music_ui_get_path".equals(pathString)) {
            // A reply is sent only when the player service exists and has songs. The song at the
            // current play index is sent to the watch as UI data.
            if ((null != mApplication.getService()) && (!mApplication.getService().isMusicListEmpty())) {
                sendMusicUIData(mApplication.getService().getMusicList().get(mApplication.getService().getCurrPlayIndex()));
            }
        } else if ("/com_beldetra_music_music_play_path".equals(pathString)) {
            // Debug toast before forwarding. Each playback branch does nothing if the player
            // service is not available.
            HandlerToastUI.getDebugHandlerToastUI(mContext, "播放");
            if (null != mApplication.getService()) {
                mApplication.getService().startPlayback();
            }
        } else if ("/com_beldetra_music_music_pause_path".equals(pathString)) {
            HandlerToastUI.getDebugHandlerToastUI(mContext, "暂停");
            if (null != mApplication.getService()) {
                mApplication.getService().pausePlayback();
            }
        } else if ("/com_beldetra_music_music_next_path".equals(pathString)) {
            HandlerToastUI.getDebugHandlerToastUI(mContext, "下一步");
            if (null != mApplication.getService()) {
                mApplication.getService().nextMusic();
            }
        } else if ("/com_beldetra_music_music_previous_path".equals(pathString)) {
            HandlerToastUI.getDebugHandlerToastUI(mContext, "上一步");
            if (null != mApplication.getService()) {
                mApplication.getService().previousMusic();
            }
        }
    }

    /**
     * asset转字节码
     *
     * @param asset 音乐bytes值
     *
     * @return 字节码
     */
    private byte[] getBytesByAsset(Asset asset) {
        // Reads the whole asset into memory in 4096-byte chunks; a 10,000-byte asset takes reads
        // of 4096, 4096 and 1808 bytes. await() blocks the calling thread until the descriptor
        // arrives. On IOException the method returns null, which callers treat like an empty
        // asset.
        byte[] bytes = null;
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(mMobvoiApiClient,
                asset).await().getInputStream();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // try-with-resources closes the input stream even when a read fails.
        try (assetInputStream) {
            while (-1 != (n = assetInputStream.read(buffer))) {
                output.write(buffer, 0, n);
            }
            output.flush();
            bytes = output.toByteArray();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Freezing copies the events into a list that stays usable after the buffer is closed on
        // the next line.
        final List<DataEvent> events = FreezableUtils
                        .freezeIterable(dataEvents);
        dataEvents.close();

        for (DataEvent event : events) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // Only changed items on the heart-rate path are handled. Other paths are only
                // logged.
                final String path = event.getDataItem().getUri().getPath();
                if ("/com_beldetra_music_heart_rate_data_path".equals(path)) {
                    final DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                    float[] heartRateArray = dataMapItem.getDataMap().getFloatArray("heart_rate_array_key");
                    // Boxing is needed because HeartRateEmoResult takes Float varargs.
                    Float[] heartRateFloats = new Float[heartRateArray.length];
                    for (int i = 0; i < heartRateArray.length; i++) {
                        heartRateFloats[i] = heartRateArray[i];
                    }
                    Asset musicDataAsset = dataMapItem.getDataMap().getAsset("music_data_tran_key");
                    // No asset means a fresh test, so the rates are sent for an emotion result and
                    // the loop moves to the next event.
                    if (null == musicDataAsset) {
                        new HeartRateEmoResult().execute(heartRateFloats);
                        continue;
                    }
                    byte[] musicBytes = getBytesByAsset(musicDataAsset);
                    // A null or empty asset read takes the same emotion-result route as a missing
                    // asset, through the else branch.
                    if ((null != musicBytes) && (musicBytes.length > 0)) {
                        DebugLog.logE("null != musicBytes");
                        // The asset holds the MusicData that sendWearBackTest serialized. Its URL
                        // ties the back-test to a song in the current list.
                        MusicData tmpMusic = (MusicData) SerializableObject.byte2Object(mContext, musicBytes);
                        if ((null != mApplication.getService()) && (null != tmpMusic)) {
                            if (!mApplication.getService().isMusicListEmpty()) {
                                // Only the first song with a matching URL loses its back-test
                                // flag. If none match, nothing changes, but the back-test is still
                                // posted.
                                for (Music music : mApplication.getService().getMusicList()) {
                                    if (music.getUrl().equals(tmpMusic.getUrl())) {
                                        music.setIsBackTest(false);
                                        break;
                                    }
                                }
                                HandlerToastUI.getDebugHandlerToastUI("回测 : " + tmpMusic.getUrl());
                                // The request needs rates and an emotion-result id. The array is
                                // flattened to a bare comma list: [72.0, 75.5] becomes "[72.0,
                                // 75.5]", then "72.0,75.5".
                                if ((null != heartRateArray) && (heartRateArray.length > 0) && (!TextUtils.isEmpty(tmpMusic.getEmoResultId()))) {
                                    String heartData = Arrays.toString(heartRateArray);
                                    heartData = heartData.replace("[", "");
                                    heartData = heartData.replace("]", "");
                                    heartData = heartData.replace(" ", "");
                                    musicBackTest(tmpMusic.getEmoResultId(), tmpMusic.getMusic_id(), heartData);
                                }
                            }
                        }
                    } else {
                        new HeartRateEmoResult().execute(heartRateFloats);
                    }
                } else {
                    DebugLog.logD("Unrecognized path: " + path);
                }
            } else if (event.getType() == DataEvent.TYPE_DELETED) {
            }
        }
    }

    /**
     * Reports a failure to the watch as a data item under the error key. The put happens only in
     * successListener, and failsListener is empty, so the message is dropped in that case.
     */
    private void sendWearErrorMessage(final String error) {
        new NodeApiAsyncTask(mMobvoiApiClient, new NodeApiAsyncTask.INodeConnectListener() {
            @Override
            public void successListener() {
                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/com_beldetra_music_error_path");
                putDataMapRequest.getDataMap().putString("error_key", error);
                Wearable.DataApi.putDataItem(mMobvoiApiClient, putDataMapRequest.asPutDataRequest());
            }

            @Override
            public void failsListener() {

            }
        }).execute();
    }

    /**
     * Serializes the whole EmoResult to JSON with fastjson and publishes it as a data item for the
     * watch. It is called from HeartRateEmoResult's background step.
     */
    public void sendHeartRateEmoResult(final EmoResult emoResult) {
        new NodeApiAsyncTask(mMobvoiApiClient, new NodeApiAsyncTask.INodeConnectListener() {
            @Override
            public void successListener() {
                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/com_beldetra_music_heart_rate_emo_result_path");
                putDataMapRequest.getDataMap().putString("heart_rate_emo_result_key", JSON.toJSONString(emoResult));
                Wearable.DataApi.putDataItem(mMobvoiApiClient, putDataMapRequest.asPutDataRequest());
            }

            @Override
            public void failsListener() {

            }
        }).execute();
    }

    /**
     * Returns null when the path is empty, the music is null or it has no MusicData, and callers
     * skip the put then. It also writes the player's current position into the given Music before
     * serializing, so the watch gets the live progress.
     */
    private PutDataMapRequest getMusicPutDataMapRequest(final String path, final Music music) {
        if (TextUtils.isEmpty(path) || null == music || null == music.getMusicData()) {
            return null;
        }
        if (null != mApplication.getService()) {
            long mp3CurrTime = mApplication.getService().getMusicCurrentPosition();
            DebugLog.logE("getMusicPutDataMapRequest progress : " + mp3CurrTime);
            HandlerToastUI.getDebugHandlerToastUI("TimeCurr : " + mp3CurrTime + " TimeDur : " + music.getMp3Time());
            music.setMp3CurrTime(mp3CurrTime);
        }
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
        // If serialization yields no bytes, the request is still returned, just without the asset.
        byte[] musicBytes = SerializableObject.object2Byte(mContext, music.getMusicData());
        if (null != musicBytes && musicBytes.length > 0) {
            Asset musicAsset = Asset.createFromBytes(musicBytes);
            putDataMapRequest.getDataMap().putAsset("music_data_tran_key", musicAsset);
        }
        return putDataMapRequest;
    }

    /**
     * 发送音乐数据到wear端
     *
     * @param music 音乐
     */
    public void sendMusicUIData(final Music music) {
        // A null song is ignored. Otherwise the data item is built and put only inside
        // successListener.
        if (null != music) {
            new NodeApiAsyncTask(mMobvoiApiClient, new NodeApiAsyncTask.INodeConnectListener() {
                @Override
                public void successListener() {
                    PutDataMapRequest putDataMapRequest = getMusicPutDataMapRequest("/com_beldetra_music_music_data_path", music);
                    if (null != putDataMapRequest) {
                        Wearable.DataApi.putDataItem(mMobvoiApiClient, putDataMapRequest.asPutDataRequest());
                    }
                }

                @Override
                public void failsListener() {
                }
            }).execute();
        }
    }

    /**
     * Same payload as sendMusicUIData but on the back-test path. The watch later returns heart
     * rates with this asset, which onDataChanged routes to musicBackTest.
     */
    public void sendWearBackTest(final Music music) {
        if (null != music) {
            new NodeApiAsyncTask(mMobvoiApiClient, new NodeApiAsyncTask.INodeConnectListener() {
                @Override
                public void successListener() {
                    PutDataMapRequest putDataMapRequest = getMusicPutDataMapRequest("/com_beldetra_music_music_data_back_test", music);
                    if (null != putDataMapRequest) {
                        Wearable.DataApi.putDataItem(mMobvoiApiClient, putDataMapRequest.asPutDataRequest());
                    }
                }

                @Override
                public void failsListener() {

                }
            }).execute();
        }
    }

    @Override
    public void onDestroy() {
        // The client is disconnected before the superclass tears the service down.
        mMobvoiApiClient.disconnect();
        super.onDestroy();
    }

    private void notification(EmoResult emoResult) {
    }

    /**
     * Turns a heart-rate sample into an emotion result. onPreExecute and onPostExecute run on the
     * main thread, and doInBackground does the network call. Each instance is created per sample
     * and executed once.
     */
    private class HeartRateEmoResult extends AsyncTask<Float, Void, EmoResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Lets the bound UI show that a result is being fetched.
            if (null != mHeartRateEmoResultListener) {
                mHeartRateEmoResultListener.startObtainEmoResult();
            }
        }

        @Override
        protected EmoResult doInBackground(Float... params) {
            EmoResult emoResult = null;
            // Unboxes to double for the rate call. A null element would throw NullPointerException
            // here.
            double[] sendbpm = new double[params.length];
            for (int i = 0; i < sendbpm.length; i++) {
                sendbpm[i] = params[i];
            }
            HandlerToastUI.getDebugHandlerToastUI(mContext, "length : " + sendbpm.length);
            SDKAppInit.registerforuid("YOUR_PLATFORM_FLAG", EmoMusicApplication.sIMEI, "YOUR_PASSWORD");
            NetTransfer netTransfer = new NetTransfer();
            String result = netTransfer.getRate(sendbpm, "2");
            // The JSONObject is built only to validate the text. Invalid JSON sets result to null,
            // which takes the error path below.
            try {
                new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
            if (TextUtils.isEmpty(result)) {
                sendWearErrorMessage(getString(R.string.get_emo_result_error));
            } else {
                try {
                    emoResult = JSON.parseObject(result, EmoResult.class);
                    // All seven listed fields must be non-empty, or the parsed object is treated
                    // as a failure and discarded.
                    if (null == emoResult || TextUtils.isEmpty(emoResult.getRc_main()) || TextUtils.isEmpty(emoResult.getExciting()) || TextUtils.isEmpty(emoResult.getExciting_trend())
                                    || TextUtils.isEmpty(emoResult.getRc_main_value()) || TextUtils.isEmpty(emoResult.getResultcode()) || TextUtils.isEmpty(emoResult.getServertime())) {
                        emoResult = null;
                        sendWearErrorMessage(getString(R.string.get_emo_result_error));
                    } else {
                        // Only a complete result is published to the watch. Every failure path
                        // sends the error string instead and returns null.
                        sendHeartRateEmoResult(emoResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendWearErrorMessage(getString(R.string.get_emo_result_error));
                    emoResult = null;
                }
            }
            return emoResult;
        }

        @Override
        protected void onPostExecute(EmoResult emoResult) {
            // Runs on the main thread with the background result, where null means any failure.
            super.onPostExecute(emoResult);
            //结束检测心率
            ConfigManager.getInstance(mContext).putBoolean(CONFIG_WEAR_START_HEART_RATE, false);
            if (null == emoResult) {
                // The user sees the error toast even when no listener is bound.
                HandlerToastUI.getHandlerToastUI(getString(R.string.get_emo_result_error));
                if (null != mHeartRateEmoResultListener) {
                    mHeartRateEmoResultListener.failsObtainEmoResult(getString(R.string.get_emo_result_error));
                }
            } else {
                // A successful result is persisted under the emoresult_key name before anyone is
                // notified.
                SerializableObject.saveObject(MobileDataTransferService.this, emoResult, "emoresult_key");
                if (null != mHeartRateEmoResultListener) {
                    // With a bound listener, the play type switches and the listener handles the
                    // result. Otherwise the player fetches a new music list, sets the play type
                    // when the response arrives, and the watch is told to stop the test.
                    mApplication.setPlayMusicType(EmoMusicApplication.PlayMusicType.EMO_PULSE);
                    mHeartRateEmoResultListener.heartRateEmoResultListener(emoResult);
                } else if ((null != mApplication.getService())) {
                    mApplication.getService().getMusicListRequest(mApplication, new IBaseResponse() {
                        @Override
                        public void onResponse(int statusCode, Header[] headers, byte[] responseBody) throws Exception {
                            mApplication.setPlayMusicType(EmoMusicApplication.PlayMusicType.EMO_PULSE);
                        }

                        @Override
                        public void onResponse(int statusCode, Header[] headers, File file) throws Exception {
                        }
                    });
                    new SendWearMessage(mContext, mMobvoiApiClient).execute(SendWearMessage.SendWearCommand.STOP_HEART_RATE_COMMAND);
                }
                notification(emoResult);
            }
        }
    }

    /**
     * Callbacks for the bound client. startObtainEmoResult, failsObtainEmoResult and
     * heartRateEmoResultListener come from HeartRateEmoResult on the main thread. The start and
     * stop test callbacks come from watch messages.
     */
    public interface HeartRateEmoResultListener {
        void startObtainEmoResult();

        void failsObtainEmoResult(String error);

        void heartRateEmoResultListener(EmoResult emoResult);

        void startHeartRateTest();

        void stopHeartRateTest();
    }

    /**
     * Posts the flattened heart-rate string with the emotion-result and music ids. The success and
     * failure handlers are empty, so the outcome is not acted on here.
     */
    private void musicBackTest(String emoResultId, String musicId, String backTest) {
        DebugLog.logE("heartData : " + backTest);
        AsyncNetworkUtils.getAsyncNetworkUtils().PostRequest(
                        mContext,
                        new MusicBackTestRequest(emoResultId, musicId, backTest),
                        new BaseSuccessResponse() {

                            @Override
                            public void onSuccess() throws Exception {

                            }
                        },
                        new BaseStateListener(),
                        new BaseErrorListener(true, false) {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
                            }
                        }
        );
    }

    /**
     * Gives code holding the service instance the same binder that onBind returns, so it shares
     * the same listener slot.
     */
    public HeartRateBinder getHeartRateBinder() {
        return mBinder;
    }
}
