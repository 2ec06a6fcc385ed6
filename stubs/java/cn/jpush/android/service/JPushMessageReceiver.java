// Stand-in for JPush's JPushMessageReceiver: the receiver an app extends for push callbacks, all no-ops here. No push
// service runs, so onReceive turns the broadcasts that the service would send into the callbacks: action
// cn.jpush.android.intent.REGISTRATION (extra cn.jpush.android.REGISTRATION_ID) to onRegister, MESSAGE_RECEIVED (extra
// cn.jpush.android.MESSAGE) to onMessage, NOTIFICATION_RECEIVED and NOTIFICATION_OPENED (extra cn.jpush.android.EXTRA,
// the notification's JSON extras) to onNotifyMessageArrived and onNotifyMessageOpened. A receiver registered for
// cn.jpush.android.intent.RECEIVE_MESSAGE gets each of these events under that one action, with the event named in the
// extra cn.jpush.android.EVENT (REGISTRATION, MESSAGE_RECEIVED, NOTIFICATION_RECEIVED or NOTIFICATION_OPENED) and
// the same extras.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    private static final String ACTION = "cn.jpush.android.intent.";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        if (action.equals(ACTION + "RECEIVE_MESSAGE")) action = ACTION + intent.getStringExtra("cn.jpush.android.EVENT");
        if (action.equals(ACTION + "REGISTRATION")) {
            onRegister(context, intent.getStringExtra("cn.jpush.android.REGISTRATION_ID"));
        } else if (action.equals(ACTION + "MESSAGE_RECEIVED")) {
            CustomMessage message = new CustomMessage();
            message.message = intent.getStringExtra("cn.jpush.android.MESSAGE");
            onMessage(context, message);
        } else if (action.equals(ACTION + "NOTIFICATION_RECEIVED") || action.equals(ACTION + "NOTIFICATION_OPENED")) {
            NotificationMessage message = new NotificationMessage();
            String extras = intent.getStringExtra("cn.jpush.android.EXTRA");
            if (extras != null) message.notificationExtras = extras;
            if (action.endsWith("OPENED")) onNotifyMessageOpened(context, message);
            else onNotifyMessageArrived(context, message);
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
