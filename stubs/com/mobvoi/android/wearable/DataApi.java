// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.wearable.DataApi).
package com.mobvoi.android.wearable;

import android.net.Uri;

import com.mobvoi.android.common.api.MobvoiApiClient;
import com.mobvoi.android.common.api.PendingResult;
import com.mobvoi.android.common.api.Result;
import com.mobvoi.android.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Puts data items (a copy goes to every connected peer, on the calling thread) and reads asset bytes.
 */
public class DataApi {

    /** Node id in the uri of items this device puts. */
    static final String LOCAL_NODE_ID = "local";

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(MobvoiApiClient client, PutDataRequest request) {
        if (!client.isConnected()) {
            return new PendingResult<>(new DataItemResult(Status.FAILURE, null));
        }
        // Peers receive the item right here, synchronously, on the calling thread, whereas the
        // Mobvoi SDK syncs data items to connected nodes asynchronously through its service.
        for (Peer peer : Wearable.getPeers()) {
            peer.onDataItem(request.getPath(), request.getDataMap().copy());
        }
        Uri uri = new Uri.Builder().scheme("wear").authority(LOCAL_NODE_ID).path(request.getPath()).build();
        return new PendingResult<>(new DataItemResult(Status.SUCCESS, new DataItem(uri, request.getDataMap().copy())));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(MobvoiApiClient client, Asset asset) {
        if (!client.isConnected()) {
            return new PendingResult<>(new GetFdForAssetResult(Status.FAILURE, null));
        }
        return new PendingResult<>(new GetFdForAssetResult(Status.SUCCESS, new ByteArrayInputStream(asset.getData())));
    }

    public static class DataItemResult implements Result {

        private final Status mStatus;
        private final DataItem mDataItem;

        DataItemResult(Status status, DataItem dataItem) {
            mStatus = status;
            mDataItem = dataItem;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public DataItem getDataItem() {
            return mDataItem;
        }
    }

    public static class GetFdForAssetResult implements Result {

        private final Status mStatus;
        private final InputStream mInputStream;

        GetFdForAssetResult(Status status, InputStream inputStream) {
            mStatus = status;
            mInputStream = inputStream;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public InputStream getInputStream() {
            return mInputStream;
        }
    }
}
