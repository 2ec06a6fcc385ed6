// Stand-in for React Native's ReactContextBaseJavaModule: a native module, named for JavaScript by getName().
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule {
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }

    public abstract String getName();
}
