// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext (see README): an
// Android Context that says whether a React instance is active; destroy() ends that instance.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {
    private volatile boolean active = true;

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public boolean hasActiveReactInstance() {
        return active;
    }

    public void destroy() {
        active = false;
    }
}
