// Stand-in for MiPush's MiPushMessage (closed push SDK): a pushed message, under the getter names the app calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private final String content;
    private final String alias;
    private final String topic;
    private final boolean notified;
    /** The activity a tap on the notification opens (an intent: URI); null opens the app's launcher activity. */
    final String intentUri;

    public MiPushMessage(String content, String alias, String topic, boolean notified, String intentUri) {
        this.content = content;
        this.alias = alias;
        this.topic = topic;
        this.notified = notified;
        this.intentUri = intentUri;
    }

    /** The content. */
    public String c() {
        return content;
    }

    /** The alias it was sent to. */
    public String d() {
        return alias;
    }

    /** The topic it was sent to. */
    public String e() {
        return topic;
    }

    /** True for a notification message, false for a pass-through one. */
    public boolean h() {
        return notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", alias=" + alias + ", topic=" + topic + ", notified=" + notified + "}";
    }
}
