package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' wearable data layer: a change of a data item, as the host hands it to a listener.
 */
public class DataEvent {
    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int mType;
    private final DataItem mItem;

    public DataEvent(int type, DataItem item) {
        mType = type;
        mItem = item;
    }

    public int getType() {
        return mType;
    }

    public DataItem getDataItem() {
        return mItem;
    }
}
