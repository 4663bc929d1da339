// Stand-in for the support library's android.support.v4.content.LocalBroadcastManager: in-process
// broadcasts matched by IntentFilter, delivered on the main looper or on the sending thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * One manager per application; receivers see only intents sent through it.
 */
public class LocalBroadcastManager {
    private static final String TAG = "LocalBroadcastManager";
    private static final Object sLock = new Object();
    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mMainHandler;
    private final List<Registration> mRegistrations = new ArrayList<>();

    private static class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;
        volatile boolean removed;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    /**
     * A new Application (for example a new test) gets a fresh manager.
     */
    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (sLock) {
            Context appContext = context.getApplicationContext();
            // The library keeps its first instance for the whole process; this one is replaced
            // whenever the application changes.
            if (sInstance == null || sInstance.mAppContext != appContext) {
                sInstance = new LocalBroadcastManager(appContext);
            }
            return sInstance;
        }
    }

    private LocalBroadcastManager(Context appContext) {
        mAppContext = appContext;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mRegistrations) {
            mRegistrations.add(new Registration(receiver, filter));
        }
    }

    /**
     * Removes every registration of the receiver; posted broadcasts not yet delivered to it are
     * dropped.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mRegistrations) {
            for (int i = mRegistrations.size() - 1; i >= 0; i--) {
                Registration registration = mRegistrations.get(i);
                if (registration.receiver == receiver) {
                    registration.removed = true;
                    mRegistrations.remove(i);
                }
            }
        }
    }

    /**
     * Delivers later on the main looper; returns whether any receiver matched.
     */
    public boolean sendBroadcast(final Intent intent) {
        final List<Registration> matches = findMatches(intent);
        if (matches.isEmpty()) {
            return false;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(matches, intent);
            }
        });
        return true;
    }

    /**
     * Delivers on the calling thread before returning.
     */
    public void sendBroadcastSync(Intent intent) {
        // Unlike the library, which runs every pending broadcast here, only this intent is
        // delivered; those posted earlier still wait for the looper.
        deliver(findMatches(intent), intent);
    }

    private List<Registration> findMatches(Intent intent) {
        List<Registration> matches = new ArrayList<>();
        synchronized (mRegistrations) {
            for (Registration registration : mRegistrations) {
                if (registration.filter.match(mAppContext.getContentResolver(), intent, false,
                        TAG) >= 0) {
                    matches.add(registration);
                }
            }
        }
        return matches;
    }

    private void deliver(List<Registration> matches, Intent intent) {
        for (Registration registration : matches) {
            if (!registration.removed) {
                registration.receiver.onReceive(mAppContext, intent);
            }
        }
    }
}
