// Stand-in for React Native (not the real library): its runtime needs Android-only native
// libraries and a JS engine. Only the members that this app calls, done plainly.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Makes the React context and the native modules of every listed package once. */
public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactApplicationContext mReactContext;
    private final Map<String, NativeModule> mModules = new HashMap<>();

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public synchronized ReactApplicationContext getReactContext() {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                    // A second module with the same name silently replaces the first here, whereas
                    // React Native throws unless the new module allows overriding.
                    mModules.put(module.getName(), module);
                }
            }
        }
        return mReactContext;
    }

    /** The module that JS reaches under this name, or null. */
    public NativeModule getNativeModule(String name) {
        getReactContext();
        return mModules.get(name);
    }
}
