package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' wearable data layer: a data item to put, its path and its DataMap.
 */
public class PutDataMapRequest {
    private final String mPath;
    private final DataMap mDataMap = new DataMap();

    private PutDataMapRequest(String path) {
        mPath = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    /** The request in the form DataApi.putDataItem takes, which here is this one. */
    public PutDataMapRequest asPutDataRequest() {
        return this;
    }

    String getPath() {
        return mPath;
    }
}
