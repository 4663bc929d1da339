package com.beldetra.remind.libaray.utils;

import android.os.AsyncTask;

import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.wearable.NodeApi;
import com.mobvoi.android.wearable.Wearable;

/**
 * Checks in the background whether another device (phone or watch) is connected, then tells the
 * listener on the main thread: successListener when at least one node is connected, else failsListener.
 */
public class NodeApiAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private MobvoiApiClient mMobvoiApiClient;
    private INodeConnectListener mListener;

    public interface INodeConnectListener {
        void successListener();

        void failsListener();
    }

    public NodeApiAsyncTask(MobvoiApiClient mobvoiApiClient, INodeConnectListener listener) {
        mMobvoiApiClient = mobvoiApiClient;
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // await blocks, which is allowed because doInBackground runs off the main thread.
        NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(mMobvoiApiClient).await();
        // A failed lookup counts as not connected, just like an empty node list.
        return result.getStatus().isSuccess() && !result.getNodes().isEmpty();
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        // onPostExecute runs on the main thread, so listeners may update views.
        if (connected) {
            mListener.successListener();
        } else {
            mListener.failsListener();
        }
    }
}
