package com.beldetra.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.beldetra.music.base.util.AppCacheDir;
import com.beldetra.music.protocol.ProtocolDef;
import com.beldetra.sdk.netaccess.NetTransfer;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the system's part for the phone app under Robolectric: brings up the activities and
 * services that the app starts, lets time pass on the main looper, and shows screens.
 */
public class PhoneRun {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The device's player: an MP3 on the phone's storage plays for its real length; anything
     * else cannot be played.
     */
    public static void playMp3Files() {
        // The player asks for each data source's length. A null answer makes the source
        // unplayable.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            File file = findFile(Environment.getExternalStorageDirectory(), dataSource);
            if (file == null) {
                // Songs downloaded from the server lie in the app cache, not on storage.
                file = findFile(new File(AppCacheDir.APP_CACHE_ROOT), dataSource);
            }
            try {
                // The length cast fits an int for any song under about 24 days. Any parse failure,
                // such as a text file, counts as unplayable.
                return file == null ? null : new ShadowMediaPlayer.MediaInfo((int) new Mp3File(file).getLengthInMilliseconds(), 0);
            } catch (Exception e) {
                return null;
            }
        });
    }

    private static File findFile(File dir, DataSource dataSource) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing folder, which ends the search there.
        for (int i = 0; files != null && i < files.length; i++) {
            File found = files[i].isDirectory() ? findFile(files[i], dataSource)
                    : DataSource.toDataSource(files[i].getAbsolutePath()).equals(dataSource) ? files[i] : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the main looper run for the given time while background threads work. */
    public static void idle(long millis) {
        // idle(100) runs two 50 ms steps and idle(30) one 30 ms step. idle(0) runs no step, only
        // the final idle.
        long step = Math.min(50, Math.max(1, millis));
        for (long passed = 0; passed < millis; passed += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            try {
                // The real 2 ms gives background threads time to work, since simulated time alone
                // does not run them.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass until the condition holds; fails after maxMillis of simulated time. */
    public static void idleUntil(BooleanSupplier condition, long maxMillis) {
        // The condition is checked before each step, and only simulated time is counted, so a
        // failure can come up to 50 ms after maxMillis.
        for (long passed = 0; !condition.getAsBoolean(); passed += 50) {
            if (passed > maxMillis) {
                throw new AssertionError("still waiting after " + maxMillis + " ms");
            }
            idle(50);
        }
    }

    /** Starts the music and emotion server stand-ins and points the app at them. */
    public static StandInServer startServer(File dataDir) {
        try {
            StandInServer server = dataDir == null ? new StandInServer() : new StandInServer(dataDir);
            server.start();
            // These URLs are static, so each start repoints the whole app at the newest server.
            ProtocolDef.URL_BELDETRA_MUSIC = server.getBaseUrl() + "/api.php";
            NetTransfer.URL_BELDETRA_EMOTION = server.getBaseUrl() + "/emotion";
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Brings the phone up as it runs for a person: the servers it talks to, the device's MP3
     * player, and the services the app started. The caller stops the returned server.
     */
    public static StandInServer startPhone() {
        StandInServer server = startServer(null);
        playMp3Files();
        startServices();
        return server;
    }

    /** Builds, starts, resumes and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // Only explicit intents work; an intent with no component fails here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The person's part in Home: picks the mood at this grid position; returns the main screen
     * that opens, playing once its song is downloaded.
     */
    public static <T extends Activity> T pickMood(int position) {
        Activity home = open(new Intent(app(), com.beldetra.music.modules.home.HomeActivity.class));
        home.findViewById(R.id.activity_home_emotion).performClick();
        // The mood grid lives in the latest popup window that Home opened.
        GridView grid = (GridView) shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.home_emotion_gv);
        // The position is passed as both the item position and its id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return followNextActivity();
    }

    /** Picks the mood and waits until the main screen plays its song. */
    public static <T extends Activity> T playMood(int position) {
        T main = pickMood(position);
        idleUntil(() -> ((EmoMusicApplication) app()).getService().isPlayingMusic(), 20000);
        return main;
    }

    /** The launcher's part: opens the app's launcher activity. */
    public static <T extends Activity> T launch(Class<T> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), launcher);
        return open(intent);
    }

    /** The next activity that the app asked to start, or null. */
    public static Intent nextActivityIntent() {
        // Each call takes the intent off the queue, so a second call returns the next intent.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Opens the next activity that the app asked to start. */
    public static <T extends Activity> T followNextActivity() {
        Intent intent = nextActivityIntent();
        if (intent == null) {
            throw new IllegalStateException("the app started no activity");
        }
        return open(intent);
    }

    /**
     * Creates and starts each service that the app asked to start, and lets later binds to it
     * reach its binder; returns the last one.
     */
    @SuppressWarnings("unchecked")
    public static Service startServices() {
        Service last = null;
        Intent intent;
        // Drains the queue, including services started while another one is created.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // startId 1; later commands to a running service use 2.
                last = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
                // Registered so that a later bindService for this intent gets this service's
                // binder.
                shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), last.onBind(intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return last;
    }

    /** The texts that a person sees on the screen, one per line. */
    public static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view and all its children are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen's class and texts and writes its picture to target/screens/NAME.png. */
    public static void show(Activity activity, String name) {
        idle(0);
        System.out.println("== " + name + ": " + activity.getClass().getName());
        System.out.print(texts(activity));
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, as a screen not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("   picture: " + file.getAbsolutePath());
    }
}
