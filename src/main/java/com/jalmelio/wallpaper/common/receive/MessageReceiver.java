/*
 * Push SDK receiver whose overridden callbacks log what arrives under AppApplication.logTag. Each
 * callback copies values from its message into the instance fields mRegId, alias, topic, account,
 * startTime and endTime. The command callback dispatches on the command name from message.a() and
 * takes its arguments from message.b(). The message callbacks each keep either message.e() or
 * message.d().
 */
package com.jalmelio.wallpaper.common.receive;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.app.AppApplication;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.g;

import java.util.List;

public class MessageReceiver extends PushMessageReceiver {


    /**
     * These hold the last values copied from callbacks; each callback overwrites only the fields
     * its branch handles.
     */
    private String mRegId;
    private String alias;
    private String topic;
    private String account;
    private String startTime;
    private String endTime;

    @Override
    public void a(Context context, MiPushCommandMessage message) {
        Log.v(AppApplication.logTag,"onCommandResult is called. " + message.toString());
        // Compared below as "register".equals(command) and so on, so a null command falls through
        // to the final branch.
        String command = message.a();
        List<String> arguments = message.b();
        // Missing arguments become null: a list holding just "x" gives cmdArg1 "x" and cmdArg2
        // null, and a null list gives null for both.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        if ("register".equals(command)) {
            // In every branch, a c() value of 0L stores the argument and picks the matching
            // *_success string. Any other value leaves the field as it was and formats the *_fail
            // string with message.d().
            if (message.c() == 0L) {
                mRegId = cmdArg1;
                log = context.getString(R.string.register_success);
                Log.i(AppApplication.logTag," mRegId : - "+cmdArg1);
            } else {
                log = context.getString(R.string.register_fail);
            }
        } else if ("set-alias".equals(command)) {
            if (message.c() == 0L) {
                alias = cmdArg1;
                log = context.getString(R.string.set_alias_success, alias);
            } else {
                log = context.getString(R.string.set_alias_fail, message.d());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.c() == 0L) {
                alias = cmdArg1;
                log = context.getString(R.string.unset_alias_success, alias);
            } else {
                log = context.getString(R.string.unset_alias_fail, message.d());
            }
        } else if ("set-account".equals(command)) {
            if (message.c() == 0L) {
                account = cmdArg1;
                log = context.getString(R.string.set_account_success, account);
            } else {
                log = context.getString(R.string.set_account_fail, message.d());
            }
        } else if ("unset-account".equals(command)) {
            if (message.c() == 0L) {
                account = cmdArg1;
                log = context.getString(R.string.unset_account_success, account);
            } else {
                log = context.getString(R.string.unset_account_fail, message.d());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.c() == 0L) {
                topic = cmdArg1;
                log = context.getString(R.string.subscribe_topic_success, topic);
            } else {
                log = context.getString(R.string.subscribe_topic_fail, message.d());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.c() == 0L) {
                topic = cmdArg1;
                log = context.getString(R.string.unsubscribe_topic_success, topic);
            } else {
                log = context.getString(R.string.unsubscribe_topic_fail, message.d());
            }
        } else if ("accept-time".equals(command)) {
            // accept-time is the only command that uses both arguments, storing them as startTime
            // and endTime.
            if (message.c() == 0L) {
                startTime = cmdArg1;
                endTime = cmdArg2;
                log = context.getString(R.string.set_accept_time_success, startTime, endTime);
            } else {
                log = context.getString(R.string.set_accept_time_fail, message.d());
            }
        } else {
            // Commands not listed above log message.d() unchanged.
            log = message.d();
        }

        // One log call covers every branch, since each branch assigns log exactly once.
        Log.i(AppApplication.logTag,log);
    }

    @Override
    public void a(Context context, MiPushMessage message) {
        Log.v(AppApplication.logTag,"onReceivePassThroughMessage is called. " + message.toString());

        String log = context.getString(R.string.recv_passthrough_message, message.c());

        // e() takes precedence: when it is non-empty, topic is set and alias is left alone. alias
        // changes only when e() is empty and d() is not.
        if (!TextUtils.isEmpty(message.e())) {
            topic = message.e();
        } else if (!TextUtils.isEmpty(message.d())) {
            alias = message.d();
        }

    }

    @Override
    public void b(Context context, MiPushCommandMessage message) {
        Log.v(AppApplication.logTag,"onReceiveRegisterResult is called. " + message.toString());
        String command = message.a();
        List<String> arguments = message.b();
        // Only the first argument is read; register is the only command handled, and a c() of 0L
        // stores that argument in mRegId.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        if ("register".equals(command)) {
            if (message.c() == 0L) {
                mRegId = cmdArg1;
                log = context.getString(R.string.register_success);
            } else {
                log = context.getString(R.string.register_fail);
            }
        } else {
            log = message.d();
        }

    }

    @Override
    public void b(Context context, MiPushMessage message) {
        g.a(context, message);
        Log.v(AppApplication.logTag, "onNotificationMessageClicked is called. " + message.toString());
        String log = context.getString(R.string.click_notification_message, message.c());

        // Uses the same topic-over-alias choice as the pass-through callback.
        if (!TextUtils.isEmpty(message.e())) {
            topic = message.e();
        } else if (!TextUtils.isEmpty(message.d())) {
            alias = message.d();
        }

        Message msg = Message.obtain();
        if (message.h()) {
            msg.obj=log;
        }
    }

    @Override
    public void c(Context context, MiPushMessage message) {
        Log.v(AppApplication.logTag, "onNotificationMessageArrived is called. " + message.toString());
        String log = context.getString(R.string.arrive_notification_message, message.c());

        // Same rule again: a non-empty e() updates topic, and otherwise a non-empty d() updates
        // alias.
        if (!TextUtils.isEmpty(message.e())) {
            topic = message.e();
        } else if (!TextUtils.isEmpty(message.d())) {
            alias = message.d();
        }

    }
}
