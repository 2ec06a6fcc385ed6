/*
 * Exposes live-streaming controls to React Native JavaScript under the module name
 * LiveNativeModule. LivePublisher opens KRmtpActivity and passes the room id and ticket as intent
 * extras. The other methods send playback commands (stop, full screen, zoom, danmaku) to the
 * shared static PlayerView.player, so they act on whichever player that field holds when called.
 */
package com.norrinix.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.melvilor.boge.kyrmtp.KRmtpActivity;
import com.melvilor.boge.kyrmtp.PlayerView;

/**
 *
 * @des 直播外部调用的方法已经写好，可以通过  LiveNativeModule. LivePublisher(推流或者拉流地址) 来调用推流方法
 */
public class LivePublisherNativeModule extends ReactContextBaseJavaModule {


    /**
     * React application context saved at construction; it is not an Activity, so launching from it
     * needs a new-task flag.
     */
    private Context mContext;

    public LivePublisherNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext=reactContext;
    }
    @Override
    public String getName() {
        return "LiveNativeModule";
    }

    @ReactMethod
    public void LivePublisher(String roomId,String ticket) { //开始推流
        Log.e("直播","推流地址："+roomId);
        Intent intent = new Intent(mContext, KRmtpActivity.class);
        intent.putExtra("USERID",roomId);
        intent.putExtra("TICKET",ticket);
        // Needed because startActivity runs from a non-Activity context; Android rejects the
        // launch without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @ReactMethod
    public void stopPlay() { //停止播放视频
        Log.e("调用","停止播放视频方法");
        // A call made while no player is set is silently ignored.
        if(PlayerView.player!=null){
            PlayerView.player.stopPlay(true);
        }
    }

    @ReactMethod
    public void fullScreen(boolean isfull) { //全屏操作
        Log.e("调用","设置全屏");
        if(PlayerView.player!=null){
            PlayerView.player.setFullScreen(isfull);
        }
    }

    @ReactMethod
    public void zoomScreen() { //缩小操作
        Log.e("调用","设置全屏");
        if(PlayerView.player!=null){
            PlayerView.player.setZoomScreen( );
        }
    }

    @ReactMethod
    public void addDanmaku(String msg) { //添加弹幕
        Log.e("调用","添加弹幕");
        if(PlayerView.player!=null){
            PlayerView.player.addDanmaku(msg);
        }
    }
}
