/*
 * SurfaceView that draws one still bitmap. loadNextBitmap takes the image from the path stored as
 * "video_path" in AppPrefs, from that path as a URL, or from a bundled raw resource. drawBitmap
 * paints it only from the surface callbacks, so advanceFrame loads without drawing. Bitmaps from
 * the resource go into an LruCache, which releaseBitmaps empties and recycles.
 */
package com.jalmelio.wallpaper.part.home.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.util.LruCache;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.part.home.model.WallpaperServiceModel;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveWallpaperView extends SurfaceView implements SurfaceHolder.Callback {
  private Paint paint;
  private Context context;
  private LruCache<String, Bitmap> bitmapCache;
  private Bitmap currentBitmap;
  private WallpaperServiceModel currentModel;
  private List<WallpaperServiceModel> models;
  private int modelIndex;

  public LiveWallpaperView(Context context) {
    super(context);
    this.context = context;
    modelIndex = 0;
    this.initModels();
    this.initCache();
    this.initPaint();
  }

  private void drawBitmap(SurfaceHolder sh) {
    // Nothing is drawn until loadNextBitmap has set a usable bitmap, or while the surface gives no
    // canvas.
    if (sh == null || currentBitmap == null || currentBitmap.isRecycled()) return;
    Canvas canvas = sh.lockCanvas();
    if (canvas == null) return;
    int desireHeight = currentBitmap.getHeight() * canvas.getWidth() / currentBitmap.getWidth();
    Rect dstRect = new Rect();
    dstRect.top = 0;

    dstRect.left = 0;

    // A landscape bitmap is drawn at its own width and the canvas height; a portrait one is
    // stretched over the whole canvas. A 2000x1000 bitmap on a 1080x1920 canvas fills 2000x1920,
    // clipped at the right edge.
    if (currentBitmap.getWidth() > currentBitmap.getHeight()) {
      dstRect.bottom = canvas.getHeight();
      dstRect.right = currentBitmap.getWidth();
    } else {
      dstRect.bottom = canvas.getHeight();
      dstRect.right = canvas.getWidth();
    }
    canvas.drawBitmap(currentBitmap, null, dstRect, paint);
    sh.unlockCanvasAndPost(canvas);
  }

  private void initModels() {
    models =
        new ArrayList<WallpaperServiceModel>(1) {
          {
            this.add(new WallpaperServiceModel("livewallpaper1", R.raw.livewallpaper1));
          }
        };
  }

  private void initPaint() {
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(5);
  }

  private void initCache() {
    // Both sides of the limit are in bytes: maxMemory here, and row bytes times height in sizeOf.
    int maxMemory = (int) Runtime.getRuntime().maxMemory();
    // Use 1/8th of the available memory for this memory cache.
    int cacheSize = maxMemory / 8;
    bitmapCache =
        new LruCache<String, Bitmap>(cacheSize) {
          @Override
          protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
          }
        };
  }

  public void loadNextBitmap() {
    currentModel = models.get(modelIndex);
    if (currentModel != null) {
      Bitmap bitmap = null;
      String path = AppPrefs.getInstance(context).getString("video_path");
      try {
        // decodeFile reports an unreadable path by returning null, which skips the URL attempt and
        // goes straight to the resource. The URL is tried only when decodeFile throws.
        bitmap = BitmapFactory.decodeFile(path);
      } catch (Exception e) {
        e.printStackTrace();
        try {
          URL url = new URL(path);

          bitmap = BitmapFactory.decodeStream(url.openStream());
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }

      // Only the bundled resource bitmap is cached, under the model name. A bitmap from the path
      // is not cached, so releaseBitmaps never recycles it.
      if (bitmap == null) {
        Log.i("pww", "BitmapFactory.decodeFile======================");
        bitmap = BitmapFactory.decodeResource(getResources(), currentModel.getResId());
        if (bitmap != null) {
          bitmapCache.put(currentModel.getName(), bitmap);
        }
      }

      // A failed decode leaves the previous currentBitmap in place.
      if (bitmap != null) {
        currentBitmap = bitmap;
      }
    }
    // The index wraps at the list size; with the single model it always returns to 0.
    modelIndex++;
    if (modelIndex >= models.size()) {
      modelIndex = 0;
    }
  }

  public void advanceFrame(SurfaceHolder sh) {
    this.loadNextBitmap();
  }

  public void releaseBitmaps() {
    try {
      if (bitmapCache != null && bitmapCache.size() > 0) {
        // The snapshot is taken before evictAll, so the evicted bitmaps can still be reached and
        // recycled afterwards.
        Map<String, Bitmap> bitmaps = bitmapCache.snapshot();
        bitmapCache.evictAll();
        if (bitmaps != null && bitmaps.size() > 0) {
          for (Map.Entry<String, Bitmap> entry : bitmaps.entrySet()) {
            if (entry != null
                && entry.getValue() != null
                && !entry.getValue().isRecycled()) {
              entry.getValue().recycle();
            }
          }
          bitmaps.clear();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
    drawBitmap(sh);
  }

  @Override
  public void surfaceCreated(SurfaceHolder sh) {
    try {
      // Removing this callback on creation means later surfaceChanged and surfaceDestroyed calls
      // through this holder no longer reach the view. Any error from drawing here is swallowed.
      sh.removeCallback(this);
      drawBitmap(sh);
    } catch (Exception e) {
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder sh) {
    releaseBitmaps();
  }
}
