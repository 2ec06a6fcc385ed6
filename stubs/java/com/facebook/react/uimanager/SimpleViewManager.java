// Stand-in for React Native's SimpleViewManager: makes the native view that JavaScript names by getName().
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);
}
