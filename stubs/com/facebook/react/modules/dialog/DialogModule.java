// Stand-in for React Native's com.facebook.react.modules.dialog.DialogModule (see README): the
// module that shows dialogs for a React context.
package com.facebook.react.modules.dialog;

import com.facebook.react.bridge.ReactApplicationContext;

public class DialogModule {
    private final ReactApplicationContext reactContext;

    public DialogModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }
}
