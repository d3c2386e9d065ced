// Stand-in for MiPushClient (closed push SDK): registration, answered by the push stand-in at once, and the click report.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

public class g {

    /**
     * registerPush: the app's receiver gets the "register" result, with a registration id made
     * from the package and the app id, or, when the id or key is missing, an error.
     */
    public static void a(Context context, String appId, String appKey) {
        ArrayList<String> arguments = new ArrayList<>();
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage("register", arguments, 1, "missing app id or app key");
        } else {
            arguments.add(UUID.nameUUIDFromBytes((context.getPackageName() + "/" + appId).getBytes()).toString());
            result = new MiPushCommandMessage("register", arguments, 0, null);
        }
        f.log("register " + appId + ": " + result);
        PushDelivery.command(context, result);
    }

    /** reportMessageClicked: there is no push server to tell, so the click is only logged. */
    public static void a(Context context, MiPushMessage message) {
        f.log("clicked " + message);
    }
}
