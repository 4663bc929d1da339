// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.common.api.MobvoiApiClient): connects at once, in-process.
package com.mobvoi.android.common.api;

import android.content.Context;

import com.mobvoi.android.common.ConnectionResult;

import java.util.concurrent.TimeUnit;

/**
 * Client of the watch link. The in-process link is always reachable, so connecting succeeds at once.
 */
public class MobvoiApiClient {

    private volatile boolean mConnected;

    public void connect() {
        mConnected = true;
    }

    /**
     * Ignores the timeout and always succeeds; the SDK may block and fail.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        mConnected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public MobvoiApiClient build() {
            return new MobvoiApiClient();
        }
    }
}
