package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' wearable data layer: a data item read as a DataMap.
 */
public class DataMapItem {
    private final DataMap mDataMap;

    private DataMapItem(DataMap dataMap) {
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item.getDataMap());
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
