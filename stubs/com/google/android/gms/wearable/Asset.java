package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' wearable data layer: bytes attached to a data item.
 */
public class Asset {
    private final byte[] mData;

    private Asset(byte[] data) {
        mData = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data);
    }

    byte[] getData() {
        return mData;
    }
}
