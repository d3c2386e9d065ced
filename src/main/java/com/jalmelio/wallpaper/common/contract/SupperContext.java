package com.jalmelio.wallpaper.common.contract;

import android.net.Uri;

import com.jalmelio.wallpaper.common.pojo.BaseTargetPOJO;

/**
 * The FLAG_ constants are separate bits and can be combined with |, e.g. both together give 3.
 */
public interface SupperContext {
    // safeRun() flags > 0

    /** ! {@link #safeRun(Runnable, int)} 需要网络连接 */
    final int FLAG_NET_CONNECTED = 1 << 0;
    /** ! {@link #safeRun(Runnable, int)} 需要已被登录 */
    final int FLAG_LOGIN = 1 << 1;

    void toast(String msg);

    /**
     * 运行一个runnable,可以设置flag
     *
     * @param runnable 要运行的runnable
     * @param flag 限制运行runnable的条件
     */
    void safeRun(Runnable runnable, int flag);

    void navigation(String link);

    void navigation(Uri uri);

    void navigation(String link, String typeText);

    /** 进行页面跳转 */
    void navigation(TargetAblePOJO view);

    void navigationByClass(BaseTargetPOJO pojo);
}
