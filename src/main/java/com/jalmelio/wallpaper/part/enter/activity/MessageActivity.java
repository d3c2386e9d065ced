/*
 * Turns an incoming push message into navigation, without showing any screen of its own. onCreate
 * reads the serialized message from the launching intent, and Gson parses the string returned by
 * its c() into a PushMessageBean. The message type picks a target activity from the static routes
 * table. buildIntent resolves that route. onCreate then adds type-specific extras decoded from the
 * message's data field. startTarget launches the target and finishes this activity. A message that
 * does not resolve to a route ends with finish() and no navigation.
 */
package com.jalmelio.wallpaper.part.enter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.part.home.activity.MainActivity;
import com.jalmelio.wallpaper.part.home.activity.PreviewScrollActivity;
import com.jalmelio.wallpaper.part.home.activity.SpecialListActivity;
import com.jalmelio.wallpaper.part.home.bean.PushMessageBean;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.pojo.TagsPOJO;
import com.jalmelio.wallpaper.util.Logger;
import com.trello.rxlifecycle2.components.RxActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;

public class MessageActivity extends RxActivity {
    /**
     * Maps a push type to its route. The "intent" entry is the activity class to open, and the
     * optional "url" entry is a preference key under which the push URL is saved. For example,
     * "detail" opens PreviewScrollActivity and saves the URL under "video_list_url".
     */
    private static HashMap<String, HashMap<String, Object>> routes = new HashMap<String, HashMap<String, Object>>() {{
        put("main", new HashMap<String, Object>() {{
            put("intent", MainActivity.class);
        }});
        put("detail", new HashMap<String, Object>() {{
            put("url", "video_list_url");
            put("intent", PreviewScrollActivity.class);
        }});
        put("tagDetail", new HashMap<String, Object>() {{
            put("intent", SpecialListActivity.class);
        }});
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MiPushMessage mMessage = (MiPushMessage) getIntent().getSerializableExtra("key_message");
        Gson mGson = new Gson();
        PushMessageBean pushMessage = mGson.fromJson(mMessage.c(), PushMessageBean.class);
        Logger.logInfo("wxq", " mMessage " + pushMessage);

        // A null result covers three cases: a missing bean, a missing type, or a type that routes
        // does not contain, such as "foo". Past this check, pushMessage.type is therefore non-null
        // and has a route.
        Intent targetIntent = buildIntent(pushMessage);

        if (targetIntent == null) {
            exitActivity();
            return;
        }

        // "main" has no case here, so MainActivity starts with only the "from" extra that
        // buildIntent added.
        switch (pushMessage.type) {
            case "detail":
                // The key comes from the route's "url" entry, not from the message, and the value
                // stored under it is the push's own url.
                savePref(((String) routes.get(pushMessage.type).get("url")), pushMessage.url);
                VideoBean mVideo = mGson.fromJson(pushMessage.data, VideoBean.class);
                Logger.logInfo("wxq", " mVideo " + mVideo.toString());
                targetIntent.putExtra("video", mVideo);
                break;
            case "tagDetail":
                TagsPOJO.SubTags subTagPoJo = mGson.fromJson(pushMessage.data, TagsPOJO.SubTags.class);
                Logger.logInfo("wxq", " subTags " + subTagPoJo);
                targetIntent.putExtra("subTagPoJo", subTagPoJo);
                break;
        }
        startTarget(targetIntent);
    }

    private Intent buildIntent(PushMessageBean push) {
        if (push == null || push.type == null) {
            return null;
        }

        HashMap<String, Object> route = routes.get(push.type);
        if (route == null)
            return null;

        @SuppressWarnings("unchecked") Class<? extends Activity> cls = (Class<? extends Activity>) route.get("intent");
        if (cls == null)
            return null;

        Intent targetIntent = new Intent(this, cls);
        // Every intent built here carries "from" = "MESSAGE", whichever route was chosen.
        targetIntent.putExtra("from", "MESSAGE");
        return targetIntent;
    }

    private void startTarget(Intent targetIntent) {
        if (targetIntent != null) {
            // NEW_TASK is set because the intent is started and this activity finishes right
            // after. REORDER_TO_FRONT brings an already running instance of the target to the
            // front of its task instead of stacking a new one.
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(targetIntent);
        }
        exitActivity();
    }

    private void savePref(String key, String value) {
        AppPrefs.getInstance(this).putString(key, value);
    }

    private void exitActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitActivity();
    }
}
