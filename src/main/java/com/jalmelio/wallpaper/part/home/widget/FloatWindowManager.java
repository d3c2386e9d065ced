/*
 * Holds at most one small and one big floating view, each added to the system WindowManager as a
 * TYPE_PHONE window. The views, their layout params and the WindowManager are static and created
 * on first use. Each show call does nothing while its window is showing, and each hide call does
 * nothing while it is not. The small view calls showBigWindow on a tap, and the big view calls
 * hideBigWindow and showSmallWindow to collapse.
 */
package com.jalmelio.wallpaper.part.home.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.jalmelio.wallpaper.common.display.WallpaperHelper;

public class FloatWindowManager {
  private static WindowManager windowManager;

  private static WindowManager.LayoutParams smallLayoutParams;

  private static FloatWindowSmallView smallWindow;

  private static WindowManager.LayoutParams bigLayoutParams;

  private static FloatWindowBigView bigWindow;

  public static void showSmallWindow(Context context) {
    WindowManager wManager = getWindowManager(context);
    int screenWidth = WallpaperHelper.getScreenWidth(context);
    int screenHeight = WallpaperHelper.getScreenHeight(context);

    // The params are built once and kept across hide and show. The small view drags by writing
    // into this same object, so it reappears where it was last dragged.
    if (smallWindow == null) {
      smallWindow = new FloatWindowSmallView(context);
      if (smallLayoutParams == null) {
        smallLayoutParams = new WindowManager.LayoutParams();
        smallLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        smallLayoutParams.format = PixelFormat.RGBA_8888;
        smallLayoutParams.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        smallLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        smallLayoutParams.width = smallWindow.width;
        smallLayoutParams.height = smallWindow.height;
        // The window starts at x equal to the screen width and y at half the screen height,
        // measured from the top-left because of the gravity.
        smallLayoutParams.x = screenWidth;
        smallLayoutParams.y = screenHeight / 2;
      }
      // setParams must come before any drag, because the small view's updatePosition writes its
      // position into these params.
      smallWindow.setParams(smallLayoutParams);
      wManager.addView(smallWindow, smallLayoutParams);
    }
  }

  public static void hideSmallWindow(Context context) {
    if (smallWindow != null) {
      WindowManager windowManager = FloatWindowManager.getWindowManager(context);
      windowManager.removeView(smallWindow);
      // Clearing the field lets the next showSmallWindow build and add a new view.
      smallWindow = null;
    }
  }

  protected static void showBigWindow(Context context) {
    WindowManager wManager = getWindowManager(context);
    if (bigWindow == null) {
      bigWindow = new FloatWindowBigView(context);
      if (bigLayoutParams == null) {
        bigLayoutParams = new WindowManager.LayoutParams();
        bigLayoutParams.x = 0;
        bigLayoutParams.y = 0;
        bigLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        bigLayoutParams.format = PixelFormat.RGBA_8888;
        bigLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // MATCH_PARENT both ways, so the big window covers the screen and, without the small window's
        // flags, takes focus.
        bigLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        bigLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
      }
      wManager.addView(bigWindow, bigLayoutParams);
    }
  }

  // 实现销毁View 方法
  public static void hideBigWindow(Context context) {
    if (bigWindow != null) {
      WindowManager windowManager = FloatWindowManager.getWindowManager(context);

      windowManager.removeView(bigWindow);
      bigWindow = null;
    }
  }

  private static WindowManager getWindowManager(Context context) {
    // The first context passed decides the cached WindowManager, which every later call reuses.
    if (windowManager == null) {
      windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
    return windowManager;
  }
}
