package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play services' wearable data layer: a plain in-memory link between this device and one paired
 * wearable. What is put and sent stays in DataApi.items and MessageApi.sent for the host to read.
 */
public class Wearable {
    public static final Object API = new Object();
    public static final DataApi DataApi = new DataApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();
}
