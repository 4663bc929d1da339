package com.beldetra.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Plays the system's part for the phone app under Robolectric: brings up the activities and
 * services that the app starts, lets time pass on the main looper, and shows screens.
 */
public class PhoneRun {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run for the given time while background threads work. */
    public static void idle(long millis) {
        long step = Math.min(50, Math.max(1, millis));
        for (long passed = 0; passed < millis; passed += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds, starts, resumes and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher's part: opens the app's launcher activity. */
    public static <T extends Activity> T launch(Class<T> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), launcher);
        return open(intent);
    }

    /** The next activity that the app asked to start, or null. */
    public static Intent nextActivityIntent() {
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
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                last = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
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
