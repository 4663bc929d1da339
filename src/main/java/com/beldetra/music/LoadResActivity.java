package com.beldetra.music;

import android.app.Activity;
import android.os.Bundle;
import android.support.multidex.MultiDex;

/**
 * Runs in the ":mini" process while the main process waits: installs the secondary dex off the
 * main thread, records that it is done, and closes.
 */
public class LoadResActivity extends Activity {

    /**
     * Installing runs on a worker thread so this screen's main thread stays free; finish must go
     * back to the UI thread, hence runOnUiThread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // installFinish runs only after install returns, so the record it writes means the
                // install has completed.
                MultiDex.install(getApplication());
                ((EmoMusicApplication) getApplication()).installFinish(getApplication());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }).start();
    }
}
