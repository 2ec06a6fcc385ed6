// Stand-in for JPush's NotificationMessage: a notification's extras, a JSON string ("" when it has none).
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras = "";
}
