// Stand-in for MiPush's PushMessageReceiver (closed push SDK): turns the push stand-in's broadcasts into the callbacks the app overrides.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * This stub calls the callbacks right away; MiPush's receiver queues the intent for its
     * MessageHandleService, which calls them later.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(PushDelivery.KEY_MESSAGE);
        if (message == null) {
            MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(PushDelivery.KEY_COMMAND);
            if ("register".equals(command.a())) {
                b(context, command);
            }
            a(context, command);
        } else if (PushDelivery.MESSAGE_ARRIVED.equals(intent.getAction())) {
            c(context, message);
        } else if (message.h()) {
            b(context, message);
        } else {
            a(context, message);
        }
    }

    /** onCommandResult */
    public void a(Context context, MiPushCommandMessage message) {
    }

    /** onReceivePassThroughMessage */
    public void a(Context context, MiPushMessage message) {
    }

    /** onReceiveRegisterResult */
    public void b(Context context, MiPushCommandMessage message) {
    }

    /** onNotificationMessageClicked */
    public void b(Context context, MiPushMessage message) {
    }

    /** onNotificationMessageArrived */
    public void c(Context context, MiPushMessage message) {
    }
}
