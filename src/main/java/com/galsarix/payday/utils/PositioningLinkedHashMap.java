package com.galsarix.payday.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * LinkedHashMap whose values can also be read by their position in insertion order.
 */
public class PositioningLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    public V getValue(int position) {
        return new ArrayList<>(values()).get(position);
    }
}
