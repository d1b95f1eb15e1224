/*
 * A key read under the wrong type throws ClassCastException here, while Play services logs a
 * warning and returns null or the default.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' wearable data layer: the keyed values of a data item, assets among them.
 */
public class DataMap {
    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        return (String) mValues.get(key);
    }

    public void putStringArray(String key, String[] value) {
        mValues.put(key, value);
    }

    public String[] getStringArray(String key) {
        return (String[]) mValues.get(key);
    }

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mValues.get(key);
        return value == null ? defaultValue : (Boolean) value;
    }

    public void putAsset(String key, Asset asset) {
        mValues.put(key, asset);
    }

    public Asset getAsset(String key) {
        return (Asset) mValues.get(key);
    }
}
