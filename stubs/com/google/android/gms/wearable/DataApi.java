/*
 * Items stay in an in-memory map and every call succeeds at once, unlike Play services, which
 * syncs items between devices.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' wearable data layer: keeps each data item put, under the URI wear://NODE/PATH of the
 * node that put it; a later put to the same path replaces it.
 */
public class DataApi {
    public static final String LOCAL_NODE_ID = "local";

    public final Map<Uri, DataItem> items = Collections.synchronizedMap(new LinkedHashMap<Uri, DataItem>());

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataMapRequest request) {
        // The authority is fixed to local here, where Play services uses this device's node ID.
        Uri uri = new Uri.Builder().scheme("wear").authority(LOCAL_NODE_ID).path(request.getPath()).build();
        DataItem item = new DataItem(uri, request.getDataMap());
        items.put(uri, item);
        return new PendingResult<DataItemResult>(new DataItemResult(item));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<GetFdForAssetResult>(
                new GetFdForAssetResult(new ByteArrayInputStream(asset.getData())));
    }

    public static class DataItemResult {
        private final DataItem mItem;

        DataItemResult(DataItem item) {
            mItem = item;
        }

        public Status getStatus() {
            return new Status(ConnectionResult.SUCCESS);
        }

        public DataItem getDataItem() {
            return mItem;
        }
    }

    public static class GetFdForAssetResult {
        private final InputStream mStream;

        GetFdForAssetResult(InputStream stream) {
            mStream = stream;
        }

        public InputStream getInputStream() {
            return mStream;
        }
    }
}
