// Stand-in for MiPush's MiPushCommandMessage (closed push SDK): the result of a command such as "register", under the getter names the app calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private final String command;
    private final ArrayList<String> arguments;
    private final long resultCode;
    private final String reason;

    public MiPushCommandMessage(String command, ArrayList<String> arguments, long resultCode, String reason) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
        this.reason = reason;
    }

    /** The command. */
    public String a() {
        return command;
    }

    /** Its arguments, e.g. the registration id. */
    public List<String> b() {
        return arguments;
    }

    /** 0 on success. */
    public long c() {
        return resultCode;
    }

    /** Why it failed. */
    public String d() {
        return reason;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + arguments + ", resultCode=" + resultCode + ", reason=" + reason + "}";
    }
}
