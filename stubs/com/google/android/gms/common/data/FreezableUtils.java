package com.google.android.gms.common.data;

import java.util.ArrayList;

/**
 * Stand-in for Google Play services: copies the events of a buffer so they outlive it.
 */
public class FreezableUtils {
    public static <E> ArrayList<E> freezeIterable(Iterable<E> iterable) {
        ArrayList<E> frozen = new ArrayList<E>();
        for (E item : iterable) {
            frozen.add(item);
        }
        return frozen;
    }
}
