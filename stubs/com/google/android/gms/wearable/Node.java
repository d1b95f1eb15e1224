package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' wearable data layer: a connected device.
 */
public class Node {
    private final String mId;

    public Node(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
