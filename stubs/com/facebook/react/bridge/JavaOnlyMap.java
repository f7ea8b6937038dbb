// Stand-in for React Native (not the real library): its runtime needs Android-only native
// libraries and a JS engine. Only the members that this app calls, done plainly.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/** A map of the values that JS hands in or gets back. */
public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> mValues = new HashMap<>();

    @Override
    public boolean hasKey(String name) {
        return mValues.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) mValues.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) mValues.get(name)).intValue();
    }

    @Override
    public double getDouble(String name) {
        return ((Number) mValues.get(name)).doubleValue();
    }

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }
}
