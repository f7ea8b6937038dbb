// Stand-in for React Native (not the real library): its runtime needs Android-only native
// libraries and a JS engine. Only the members that this app calls, done plainly.
package com.facebook.react.bridge;

/** The promise that a JS call hands in; it keeps how it was settled. */
public class PromiseImpl implements Promise {
    private boolean mSettled;
    private Object mValue;
    private Throwable mError;

    @Override
    public synchronized void resolve(Object value) {
        mSettled = true;
        // React Native's PromiseImpl passes the value on to a JS callback instead of keeping it.
        mValue = value;
    }

    @Override
    public synchronized void reject(Throwable throwable) {
        mSettled = true;
        mError = throwable;
    }

    public synchronized boolean isSettled() {
        return mSettled;
    }

    public synchronized Object getValue() {
        return mValue;
    }

    public synchronized Throwable getError() {
        return mError;
    }
}
