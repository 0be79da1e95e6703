// Stand-in for React Native's com.facebook.react.bridge.Callback (see README): the called member only.
package com.facebook.react.bridge;

/** A JavaScript callback, invoked with the result's values. */
public interface Callback {
    void invoke(Object... args);
}
