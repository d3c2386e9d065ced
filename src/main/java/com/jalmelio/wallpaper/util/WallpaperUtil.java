/*
 * Sets the device wallpaper from a bundled image, a file path or a URL. setWallpaper first runs
 * parseDisplayVersion and checkVivoDevice, which can only switch the static useAltCrop and isVivo
 * flags on; cropBitmap reads those flags to pick its crop. The cropped bitmap is compressed to
 * JPEG in memory and passed as a stream to setWallpaperStream, with setWallpaperBitmap as the
 * fallback when memory runs out. suggestWallpaperSize hints the desired wallpaper size beforehand.
 */
package com.jalmelio.wallpaper.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;

import com.jalmelio.wallpaper.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WallpaperUtil {
	private static boolean useAltCrop = false;
	private static boolean isVivo = false;

	/**
	 * Draws a centred region of bitmap into a new canvas of crop_width*2 by crop_height, unless a
	 * branch below resizes the canvas to the source's height or width at the same ratio; returns
	 * null for a null input or when drawing fails, including when memory runs out.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, int crop_width, int crop_height) {
		Bitmap canvasBitmap = null;
		int rx = 0;
		int ry = 0;
		try {
			if (bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				// destination size; the target spans twice the crop width
				int src_width = crop_width * 2;
				int src_height = crop_height;

				float src_wh = (float) width / height;
				float crop_wh = crop_width * 2.0f / crop_height;

				// Source at least as wide as the target ratio. Example with useAltCrop and isVivo
				// off: 2000x1000 with crop 1080x1920 compares ratio 2 against 1.125; height 1000
				// is below 1920, so the canvas becomes 1125x1000 (1000*2160/1920) and rx =
				// (2000-1125)/2 = 437 trims each side.
				if (src_wh >= crop_wh) {
					if (useAltCrop) {
						// keep source height, width scaled to the target ratio
						src_width = height * crop_width * 2 / crop_height;
						src_height = height;

						// center horizontally
						rx = (width - src_width) / 2;
						ry = 0;
					} else if (height < crop_height) {
						// With isVivo set, this branch changes nothing, so the whole source is
						// stretched into the full-size canvas.
						if (!isVivo) {
							// source is lower than the target: keep source
							// height, width scaled to the target ratio
							src_width = height * crop_width * 2 / crop_height;
							src_height = height;
							rx = (width - src_width) / 2;
							ry = 0;
						}
					} else if (height > crop_height && width > crop_width * 2) {
						// source is wider than the target ratio: trim the sides
						rx = (width - height * src_width / crop_height) / 2;
						ry = 0;
					}
				} else if (width < crop_width * 2) {
					if (!isVivo) {
						// width is smaller than destination width:
						// keep source width, height scaled to the target ratio
						src_width = width;
						src_height = width * crop_height / (crop_width * 2);

						ry = (height - src_height) / 2;
						rx = 0;
					}
				} else if (width > crop_width * 2 && height > crop_height) {
					// source is taller than the target ratio: trim top and bottom
					ry = (height - width * src_height / src_width) / 2;
					rx = 0;
				}

				canvasBitmap = Bitmap.createBitmap(src_width, src_height, Bitmap.Config.ARGB_8888);
				Rect dst = new Rect();
				Rect src = new Rect();

				// The source rectangle loses rx on the left and right and ry on the top and
				// bottom, and drawBitmap scales it to fill the whole canvas.
				src.set(rx, ry, width - rx, height - ry);
				dst.set(0, 0, src_width, src_height);

				Canvas canvas = new Canvas();
				Paint paint = new Paint();
				paint.setDither(true);
				if (crop_width < 480) {
					paint.setFilterBitmap(true);
				}

				canvas.setBitmap(canvasBitmap);
				canvas.drawBitmap(bitmap, src, dst, paint);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					canvas.setBitmap(null);
				}

			}
		} catch (OutOfMemoryError e) {
			canvasBitmap = null;
		} catch (Exception e) {
			canvasBitmap = null;
		}
		return canvasBitmap;
	}

	/**
	 * use to check android version.
	 */
	private static void parseDisplayVersion() {
		String version = null;
		int major = 0, minor = 0;
		try {
			// Reads the third space-separated token of Build.DISPLAY, taking its first character
			// as major and its third as minor; for example, "4.2.1" gives 4 and 2 and turns
			// useAltCrop on, while a missing token or a non-digit leaves the flag unchanged.
			version = android.os.Build.DISPLAY.split(" ")[2].trim();
			major = Integer.parseInt(version.substring(0, 1));
			minor = Integer.parseInt(version.substring(2, 3));
			if (major > 3 && minor > 0) {
				useAltCrop = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false only on IOException; an interrupted pause still counts as success, and each
	 * successful set is followed by a collection request and a 100 ms sleep.
	 */
	public static synchronized boolean setWallpaperBitmap(WallpaperManager wallpaperManager, Bitmap bmp) {
		try {
			wallpaperManager.setBitmap(bmp);
			System.gc();
			Thread.sleep(100);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	public static synchronized boolean setWallpaperStream(final WallpaperManager wallpaperManager, final InputStream stream) {
		try {
			wallpaperManager.setStream(stream);
			// The stream is closed only after setStream succeeds; on IOException it stays open and
			// false is returned.
			stream.close();
			System.gc();
			Thread.sleep(100);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	@SuppressLint("ServiceCast")
	public static void suggestWallpaperSize(Context context, int aspectRatio) {
		// Only codes 1 and 2 have an effect: 1 suggests twice the portrait width by the portrait
		// height, and 2 suggests the portrait screen size; other nonzero codes do nothing.
		if ((aspectRatio == 0) || (context == null)) {
			return;
		}
		WallpaperManager wallManager = (WallpaperManager) context.getSystemService(
				Context.WALLPAPER_SERVICE);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 判断屏幕的宽和高的大小，判断是横屏还是竖屏
		boolean isPortrait = metrics.widthPixels < metrics.heightPixels;
		// 按竖屏方向取屏幕的宽和高
		int metricsWidth = isPortrait ? metrics.widthPixels : metrics.heightPixels;
		int metricsHeight = isPortrait ? metrics.heightPixels : metrics.widthPixels;

		if (aspectRatio == 1) {
			// widthPixels为屏幕初始宽度
			wallManager.suggestDesiredDimensions(2*metricsWidth, metricsHeight);
		} else if (aspectRatio == 2) {
			wallManager.suggestDesiredDimensions(metricsWidth, metricsHeight);
		}

	}

	/**
	 * 设置壁纸
	 * 
	 * @param context
	 * @param filePath
	 * @param from
	 */
	public static synchronized void setWallpaper(final Context context, final String filePath,
			final int from) {
		parseDisplayVersion();
		checkVivoDevice();
		try {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			Bitmap displayBitmap = null;
			boolean set = false;
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

			// This fixed name selects the bundled image instead of reading a path.
			if ("recommendation1".equals(filePath)) {
				displayBitmap = BitmapFactory.decodeResource(context.getResources(),
						R.mipmap.wallpaper);
			} else {
				try {
					displayBitmap = BitmapFactory.decodeFile(filePath);
				} catch (Exception e1) {
					e1.printStackTrace();
					try {
						// The URL fallback runs only when decodeFile throws, not when it returns
						// null.
						URL url = new URL(filePath);
						InputStream in = url.openStream();
						displayBitmap = BitmapFactory.decodeStream(in);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (displayBitmap != null) {
				Bitmap canvasBitmap = null;
				if (WallpaperUtil.useAltCrop) {
					canvasBitmap = WallpaperUtil.cropBitmap(displayBitmap, metrics.widthPixels / 2, metrics.heightPixels);
				} else {
					int bitmap_width = displayBitmap.getWidth();
					int bitmap_height = displayBitmap.getHeight();
					// Portrait sources target the screen size (half the width, doubled by
					// cropBitmap) and are used as they are when their height already matches the
					// screen; landscape sources target twice the screen width, matching
					// suggestWallpaperSize code 1.
					if (bitmap_width < bitmap_height) {
						suggestWallpaperSize(context, 2);
						if (displayBitmap.getHeight() == metrics.heightPixels) {
							canvasBitmap = displayBitmap;
						} else {
							// crop it for phone screen ratio, portrait
							canvasBitmap = WallpaperUtil.cropBitmap(displayBitmap, metrics.widthPixels / 2, metrics.heightPixels);
						}
					} else {
						// crop it for phone screen ratio, landscape
						suggestWallpaperSize(context, 1);
						canvasBitmap = WallpaperUtil.cropBitmap(displayBitmap, metrics.widthPixels, metrics.heightPixels);
					}

				}
				// A failed crop leaves the uncropped bitmap to be set.
				if (canvasBitmap != null) {
					displayBitmap = canvasBitmap;
				}
				try {
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					// Compressing at quality 100 into memory can run out of memory; the catch then
					// suggests a size from the bitmap's orientation and sets the bitmap directly.
					displayBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					ByteArrayInputStream inStream = new ByteArrayInputStream(outStream.toByteArray());
					set = WallpaperUtil.setWallpaperStream(wallpaperManager, inStream);
				} catch (OutOfMemoryError e1) {
					int bitmap_width = displayBitmap.getWidth();
					int bitmap_height = displayBitmap.getHeight();
					suggestWallpaperSize(context, bitmap_width > bitmap_height ? 1 : 2);
					set = WallpaperUtil.setWallpaperBitmap(wallpaperManager, displayBitmap);
				}

			}
			// Only a wallpaper that was set is reported. Any value other than 1 requires context to be
			// an Activity, because of the cast.
			if (from != 1 && set)
				{
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShortToast(context, "设置壁纸成功");
					}
				});
				}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private static void checkVivoDevice() {
		String deviceBrand = Build.BRAND.toLowerCase();
		if (deviceBrand.contains("vivo") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			isVivo = true;
		}
	}
}
