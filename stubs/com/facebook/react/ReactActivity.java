// Stand-in for React Native (not the real library): its runtime needs Android-only native
// libraries and a JS engine. Only the members that this app calls, done plainly.
package com.facebook.react;

import android.support.v7.app.AppCompatActivity;

/** Shows no JS UI; each resume makes it the current activity of the app's React context. */
public abstract class ReactActivity extends AppCompatActivity {

    /**
     * Abstract here; in React Native it is not abstract and returns null by default.
     */
    protected abstract String getMainComponentName();

    @Override
    protected void onResume() {
        super.onResume();
        ((ReactApplication) getApplication()).getReactNativeHost().getReactContext().onHostResume(this);
    }
}
