/*
 * An event that carries a React Native ReadableMap payload, which can be read or replaced.
 */
package com.jalnotra.express.event;

import com.facebook.react.bridge.ReadableMap;

public class DataReadyEvent {

    private ReadableMap data;

    public DataReadyEvent(ReadableMap data) {
        this.data = data;
    }

    public ReadableMap getData() {
        return data;
    }

    public void setData(ReadableMap data) {
        this.data = data;
    }
}
