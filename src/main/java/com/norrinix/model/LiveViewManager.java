/*
 * Registers PlayerView as the React Native component RCTLive; each JS instance gets a new
 * PlayerView, and the url prop goes to its setUrl.
 */
package com.norrinix.model;

import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.melvilor.boge.kyrmtp.PlayerView;

public class LiveViewManager extends SimpleViewManager<PlayerView> {

    public static final String REACT_CLASS = "RCTLive";

    @Override
    public String getName() {
        return REACT_CLASS;
    }
    @Override
    public PlayerView createViewInstance(ThemedReactContext context) {
        return new PlayerView(context);
    }

    /**
     * Runs when the JS url prop changes; a removed prop arrives as null and is passed on
     * unchanged.
     */
    @ReactProp(name = "url")
    public void setUrl(PlayerView view, @Nullable String url) {
        Log.e("url===",""+url);
        view.setUrl(url);

    }
}
