/*
 * Draggable floating bubble: touches move its window, and a near-motionless tap swaps it for the
 * big panel. Its size comes from the inflated layout's root params. FloatWindowManager must hand
 * it its window params through setParams before any drag. Raw y coordinates have the status bar
 * height subtracted.
 */
package com.jalmelio.wallpaper.part.home.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalmelio.wallpaper.R;
import com.tencent.stat.StatService;

import java.lang.reflect.Field;
import java.util.Properties;

public class FloatWindowSmallView extends LinearLayout {
  /**
   * Read from small_window_layout's XML layout params, so they hold pixel sizes or the
   * MATCH_PARENT and WRAP_CONTENT constants, not measured sizes.
   */
  public final int width;
  public final int height;
  /**
   * 0 means not yet read; getStatusBarHeight keeps the first non-zero result.
   */
  private int statusBarHeight = 0;
  private float touchX;
  private float touchY;
  private float rawX;
  private float rawY;
  private float rawDownX;
  private float rawDownY;
  private WindowManager.LayoutParams layoutParams;
  private WindowManager windowManager;

  public FloatWindowSmallView(Context context) {
    super(context);

    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
    View view = findViewById(R.id.small_window_layout);
    width = view.getLayoutParams().width;
    height = view.getLayoutParams().height;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
        touchX = event.getX();
        touchY = event.getY();
        rawX = event.getRawX();
        rawY = event.getRawY() - getStatusBarHeight();
        rawDownX = rawX;
        rawDownY = rawY;
        break;
      case MotionEvent.ACTION_MOVE:
        // 手指移动的时候更新小悬浮窗的位置
        rawX = event.getRawX();
        rawY = event.getRawY() - getStatusBarHeight();
        updatePosition();
        break;
      case MotionEvent.ACTION_UP:
        // 如果手指离开屏幕时，位移量是很小，则认为是点击事件，处理点击事件
        if (Math.abs(rawDownX - rawX) <= 5 && Math.abs(rawDownY - rawY) <= 5) {
          handleTap();
        }
        break;
    }

    // Claiming every event keeps MOVE and UP arriving for the whole gesture.
    return true;
  }

  private void handleTap() {
    // 触发点击事件
    Properties p = new Properties();
    p.setProperty("name", "open");
    StatService.trackCustomKVEvent(getContext(), "float_window_view", p);
    FloatWindowManager.hideSmallWindow(getContext());
    FloatWindowManager.showBigWindow(getContext());
  }

  private void updatePosition() {
    // Subtracting the touch offset keeps the same spot of the bubble under the finger: touch (20,
    // 30) inside the view at raw (300, 500) puts the window at (280, 470).
    layoutParams.x = (int) (rawX - touchX);
    layoutParams.y = (int) (rawY - touchY);
    // Any error from updating the layout is swallowed, so the window stays where it was.
    try {
      windowManager.updateViewLayout(this, layoutParams);
    } catch (Exception e) {
    }
  }

  public int getStatusBarHeight() {
    if (statusBarHeight == 0) {
      try {
        // Reads the platform's internal status_bar_height dimension by reflection. On failure the
        // height stays 0 and the next call tries again.
        Class<?> c = Class.forName("com.android.internal.R$dimen");
        Object o = c.newInstance();
        Field field = c.getField("status_bar_height");
        int resId = (Integer) field.get(o);
        statusBarHeight = getResources().getDimensionPixelSize(resId);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return statusBarHeight;
  }

  public void setParams(WindowManager.LayoutParams params) {
    layoutParams = params;
  }

  @Override
  public String toString() {
    return "This is FloatWindowSmallView--->";
  }
}
