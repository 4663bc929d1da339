package com.beldetra.music.wear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.alibaba.fastjson.JSON;
import com.beldetra.music.EmoMusicWearApplication;
import com.beldetra.music.PhoneRun;
import com.beldetra.remind.libaray.constant.PublicConstant;
import com.beldetra.remind.libaray.entitys.EmoResult;
import com.beldetra.remind.libaray.entitys.MusicData;
import com.beldetra.remind.libaray.utils.SerializableObject;
import com.mobvoi.android.wearable.Asset;
import com.mobvoi.android.wearable.DataMap;
import com.mobvoi.android.wearable.Peer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the system's part for the watch app (with PhoneRun): the heart-rate sensor, services that
 * keep running, finished activities, and the phone at the other end of the link. Tests using it
 * load the application lazily (@LazyApplication(ON)) so that the sensor exists before it starts.
 */
public class WearRun {

    /** The phone: records the paths of what the watch sends it, and answers as the phone app does. */
    public static class Phone extends Peer {
        /**
         * Only the path of each message is kept; its bytes are dropped.
         */
        public final List<String> mMessages = Collections.synchronizedList(new ArrayList<String>());
        public final List<DataMap> mHeartData = Collections.synchronizedList(new ArrayList<DataMap>());

        public Phone() {
            super("phone", "Phone");
        }

        @Override
        public void onMessage(String path, byte[] data) {
            mMessages.add(path);
        }

        @Override
        public void onDataItem(String path, DataMap dataMap) {
            // Only heart-rate data items are kept; items on any other path are ignored.
            if (PublicConstant.HEART_RATE_DATA_PATH.equals(path)) {
                mHeartData.add(dataMap);
            }
        }

        /** Sends the mood result for the last pulse, as the phone does. */
        public void sendResult(EmoResult result) {
            DataMap item = new DataMap();
            item.putString(PublicConstant.HEART_RATE_EMO_RESULT_KEY, JSON.toJSONString(result));
            putDataItem(watch().getService(), PublicConstant.HEART_RATE_EMO_RESULT_PATH, item);
        }

        /** Sends the song that the phone plays (path MUSIC_DATA_PATH) or back-tests. */
        public void sendMusic(String path, MusicData music) {
            DataMap item = new DataMap();
            item.putAsset(PublicConstant.MUSIC_DATA_TRAN_KEY,
                    Asset.createFromBytes(SerializableObject.object2Byte(watch(), music)));
            putDataItem(watch().getService(), path, item);
        }

        public void say(String path) {
            // The message carries no bytes; the path alone is the signal.
            sendMessage(watch().getService(), path, new byte[0]);
        }
    }

    /**
     * Keyed by application, so one test's services are never reused by the next test's app.
     */
    private static final Map<Context, Map<String, Service>> sRunning = new HashMap<>();
    private static Sensor sHeartRateSensor;

    /** The device's heart-rate sensor; call before the application is created. */
    public static void addHeartRateSensor() {
        // Kept so that pulse() sends its events from this same sensor.
        sHeartRateSensor = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE);
        // the shadow's sensor list is shared by every SensorManager; no context exists yet
        new ShadowSensorManager().addSensor(sHeartRateSensor);
    }

    /** The sensor reads one pulse value, once the app listens to it. */
    public static void pulse(float bpm) {
        // An event sent before the app registers a listener reaches nobody, so wait for a listener
        // first (limit 2000, as PhoneRun.idleUntil takes it).
        PhoneRun.idleUntil(() -> !new ShadowSensorManager().getListeners().isEmpty(), 2000);
        shadowOf((SensorManager) watch().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sHeartRateSensor, new float[] {bpm}).build(), sHeartRateSensor);
    }

    public static EmoMusicWearApplication watch() {
        return (EmoMusicWearApplication) PhoneRun.app();
    }

    /**
     * Brings up each service that the app asked to start; a service already running only gets
     * the start command again, as on a device.
     */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Map<String, Service> running = sRunning.get(watch());
        // A new application means a new test: the previous app's services are dropped, not reused.
        if (running == null) {
            sRunning.clear();
            running = new HashMap<>();
            sRunning.put(watch(), running);
        }
        Intent intent;
        // Drains the queue until it is empty, so a service started from another's onStartCommand
        // is brought up in this same call.
        while ((intent = shadowOf(watch()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = running.get(name);
            try {
                if (service == null) {
                    // create() runs onCreate once per class name; later starts reach the kept
                    // instance.
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
                    running.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Flags are 0 and the start id is always 1, even on repeated starts.
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Waits for the next activity that the app asks to start and opens it, keeping its controller. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> followNext() {
        // The request may come only after some looper work, so wait (limit 5000) before taking its
        // intent.
        PhoneRun.idleUntil(() -> shadowOf(watch()).peekNextStartedActivity() != null, 5000);
        Intent intent = PhoneRun.nextActivityIntent();
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().visible();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system's part when an activity has finished: its result goes to the caller, and it is destroyed. */
    public static void closeFinished(ActivityController<? extends Activity> finished, Activity caller) {
        Activity activity = finished.get();
        if (caller != null) {
            // The caller gets the finished activity's result code and data; the finished
            // activity's own intent tells which request it answers.
            shadowOf(caller).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
        // Destroyed only after the result has gone out, in the platform's order of pause, stop,
        // destroy.
        finished.pause().stop().destroy();
    }

    /** The page (fragment) of the given class on the watch's screen, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(Activity activity, Class<T> type) {
        // The first fragment of the type in the manager's list wins; null when none is added.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }
}
