package com.jalmelio.wallpaper.update.pojo;

/**
 * A newer version offered by the update server: its code, name, the text of the dialog and the
 * URL of the apk. force is 2 when the dialog cannot be dismissed but keeps its cancel button, 3
 * when it has no cancel button; any other value is a plain upgrade.
 */
public class UpgradePOJO {

    public int version_code;
    public String version_name;
    public String notification;
    public String url;
    public int force;

    public boolean isForcedWithCancel() {
        return force == 2;
    }

    public boolean isForcedWithoutCancel() {
        return force == 3;
    }
}
