package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for Google Play services' wearable data layer: a data item held by the link, its URI and its DataMap.
 */
public class DataItem {
    private final Uri mUri;
    private final DataMap mDataMap;

    DataItem(Uri uri, DataMap dataMap) {
        mUri = uri;
        mDataMap = dataMap;
    }

    public Uri getUri() {
        return mUri;
    }

    DataMap getDataMap() {
        return mDataMap;
    }
}
