// Stand-in for React Native (not the real library): its runtime needs Android-only native
// libraries and a JS engine. Only the members that this app calls, done plainly.
package com.facebook.react;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** Shows no JS UI; it makes itself the current activity of the app's React context. */
public abstract class ReactActivity extends AppCompatActivity {

    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        becomeCurrent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        becomeCurrent();
    }

    private void becomeCurrent() {
        ((ReactApplication) getApplication()).getReactNativeHost().getReactContext().onHostResume(this);
    }
}
