/*
 * Serializable target holder that is usable either through a URI string or through a type-and-data
 * pair.
 */
package com.jalmelio.wallpaper.common.pojo;

import android.net.Uri;
import android.text.TextUtils;

import com.jalmelio.wallpaper.common.contract.TargetAblePOJO;

import java.io.Serializable;

public class BaseTargetPOJO implements TargetAblePOJO, Serializable {
    public String targetUri;

    public String targetType;
    public String targetData;

    @Override
    public String getTargetData() {
        return targetData;
    }

    @Override
    public String getTargetType() {
        return targetType;
    }

    @Override
    public Uri getUri() {
        return targetUri==null?null:Uri.parse(targetUri);
    }

    public String getUriString() {
        return targetUri;
    }

    @Override
    public Boolean isTargetAvailable() {
        // True when targetUri is non-empty, or when both targetType and targetData are non-empty;
        // for example, no URI with type set and data empty gives false.
        return !TextUtils.isEmpty(targetUri)||(!TextUtils.isEmpty(targetType)&&!TextUtils.isEmpty(targetData));
    }
}
