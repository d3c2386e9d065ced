// Stand-in for the MiPush service side (the push server and the on-device push service, closed): hands messages and command results to the
// app's manifest receiver as broadcasts, and opens a tapped notification's activity with the message under "key_message".
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.net.URISyntaxException;

public class PushDelivery {

    public static final String RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ERROR = "com.xiaomi.mipush.ERROR";
    public static final String KEY_MESSAGE = "key_message";
    static final String KEY_COMMAND = "key_command";

    /** A message reaches the device: a notification message is shown (arrived), a pass-through one is handed over. */
    public static void deliver(Context context, MiPushMessage message) {
        send(context, message.h() ? MESSAGE_ARRIVED : RECEIVE_MESSAGE, KEY_MESSAGE, message);
    }

    /** The user taps a shown notification: the receiver hears of it and the message's activity opens. */
    public static void click(Context context, MiPushMessage message) throws URISyntaxException {
        send(context, RECEIVE_MESSAGE, KEY_MESSAGE, message);
        Intent open = message.intentUri == null
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : Intent.parseUri(message.intentUri, Intent.URI_INTENT_SCHEME);
        context.startActivity(open.putExtra(KEY_MESSAGE, message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A command's result: success on RECEIVE_MESSAGE, failure on ERROR. */
    static void command(Context context, MiPushCommandMessage result) {
        send(context, result.c() == 0 ? RECEIVE_MESSAGE : ERROR, KEY_COMMAND, result);
    }

    private static void send(Context context, String action, String key, Serializable value) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra(key, value));
    }
}
