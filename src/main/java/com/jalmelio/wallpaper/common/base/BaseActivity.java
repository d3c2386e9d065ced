/*
 * Base class for the app's screens: each screen adds itself to a shared static list when created
 * and leaves it when destroyed, so finishAll can close every open screen at once. The navigation
 * overloads all funnel into two paths. One is navigation(Uri), which routes on the URI path. The
 * other is showUnsupported, which only logs and shows a toast. navigationByClass opens the list
 * screen for sub-tag items. onPause and onResume report each visible period to StatService.
 */
package com.jalmelio.wallpaper.common.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jalmelio.wallpaper.common.contract.SupperContext;
import com.jalmelio.wallpaper.common.contract.TargetAblePOJO;
import com.jalmelio.wallpaper.common.pojo.BaseTargetPOJO;
import com.jalmelio.wallpaper.part.home.activity.SpecialListActivity;
import com.jalmelio.wallpaper.part.home.pojo.TagsPOJO;
import com.jalmelio.wallpaper.util.ClickThrottle;
import com.tencent.stat.StatService;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseActivity extends RxAppCompatActivity implements SupperContext {
    /**
     * Shared by every subclass instance; it holds the screens between their onCreate and
     * onDestroy, and finishAll empties it.
     */
    private static volatile List<Activity> activityStack = new ArrayList<>();

    /**
     * Fallback for targets that have no URI: it logs the type and data, and because the switch has
     * only a default branch, every type ends in an "unrecognised" toast.
     */
    private void showUnsupported(TargetAblePOJO pojo) {
        Log.i("MX", "targetType:" + pojo.getTargetType() + "targetData:" + pojo.getTargetData());
        switch (pojo.getTargetType()) {


            default:
                toast(pojo.getTargetType() + "<- 不认识这个玩意");
                break;
        }
    }

    @Override
    public void safeRun(Runnable runnable, int i) {

    }

    /**
     * Closes every tracked screen, for example when the whole app has to exit.
     */
    public static void finishAll() {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity a = iterator.next();
            // Removing through the iterator before calling finish keeps the loop free of
            // ConcurrentModificationException, and the later onDestroy then finds the screen
            // already gone.
            iterator.remove();
            if (a != null) {
                // A failure in one finish call is swallowed so the remaining screens are still
                // closed.
                try {
                    a.finish();
                } catch (Exception e) {
                }

            }
        }
        activityStack.clear();
    }

    /**
     * Main router for the other overloads; a null URI does nothing.
     */
    @Override
    public void navigation(Uri uri) {
        if (uri != null) {
            // Drops taps that come too quickly after the previous one, so a double tap does not
            // open two screens.
            if(!ClickThrottle.allowClick()){
                return;
            }
            String path = uri.getPath();
            uri.getScheme();
            if(path == null || path.length()<1 ){
                toast("错误的path");
                return;
            }
            // Strips the leading character of the path, so "/walldetail" gives the tag
            // "walldetail".
            String activityTag = path.substring(1);
            Log.d("tmp", "mSupperContext exist");
            switch (activityTag) {
                // These two tags are recognised but start nothing here.
                case "walldetail":
                case "preview":
                    break;
                default:
                    // Any other tag opens the list screen and also toasts the tag as unrecognised.
                    startActivity(new Intent(this, SpecialListActivity.class));
                    toast(activityTag + "<- 不认识这个玩意=====");
                    break;
            }
        }
    }

    /**
     * Prefers the target's URI when it has one; otherwise it falls back to the unsupported-target
     * toast.
     */
    @Override
    public void navigation(TargetAblePOJO pojo) {
        Uri uri = pojo.getUri();
        if (uri != null) {
            navigation(uri);
        } else {
            showUnsupported(pojo);
        }

    }

    /**
     * Parses the string and routes it through navigation(Uri).
     */
    @Override
    public void navigation(String uriStr) {
        Uri uri = Uri.parse(uriStr);
        navigation(uri);
    }

    /**
     * Wraps the pair in a fresh target object only to reuse the unsupported-target toast.
     */
    @Override
    public void navigation(String targetType, String targetData) {
        BaseTargetPOJO pojo = new BaseTargetPOJO();
        pojo.targetType = targetType;
        pojo.targetData = targetData;
        showUnsupported(pojo);
    }

    /**
     * The exact-class test means subclasses of SubTags, and any other target type, are silently
     * ignored.
     */
    @Override
    public void navigationByClass(BaseTargetPOJO pojo) {
        if (pojo.getClass() == TagsPOJO.SubTags.class) {
            TagsPOJO.SubTags subTagsPoJo = (TagsPOJO.SubTags) pojo;
            Intent intent = new Intent(this, SpecialListActivity.class);
            // The list screen reads the sub-tag back from the "subTagPoJo" extra.
            intent.putExtra("subTagPoJo",subTagsPoJo);
            startActivity(intent);
        }
    }

    @Override
    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Registers this screen in the shared list so that finishAll can reach it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!activityStack.contains(activityStack)) {
            activityStack.add(this);
        }
    }

    /**
     * Unregisters the screen before the framework tears it down.
     */
    @Override
    protected void onDestroy() {
        if (activityStack.contains(this)) {
            activityStack.remove(this);
        }
        super.onDestroy();
    }

    /**
     * Paired with the StatService.onResume call below, so the stats service sees each period the
     * screen is visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
