/*
 * Shows, as a pill-shaped text button, the download of a launcher APK for a theme preview, and
 * lets the user start, resume or install it. bindVideo first checks for an already-downloaded APK
 * or a stored DownloadClient record, sets state, and calls refreshStateView; onClick then acts
 * according to that state. Download callbacks only write state and progressPercent and post
 * message 1; StateHandler handles it on the handler's thread, refreshing the text and queuing
 * finished files in LivePaperManager. onDraw paints a rounded fill per state, and while
 * downloading it fills a band that the ValueAnimator eases toward targetProgress.
 */
package com.jalmelio.wallpaper.part.preview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.jalmelio.downloader.DownloadCallback;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.Md5Utils;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.livepaper.LivePaperManager;
import com.jalmelio.wallpaper.part.enter.bean.AppBean;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.preview.util.VideoFileUtils;
import com.jalmelio.wallpaper.setting.file.FileUtils;
import com.jalmelio.wallpaper.util.ImageFileUtil;
import com.jalmelio.wallpaper.util.MarketUtil;
import com.jalmelio.wallpaper.util.ToastUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class DownloadAppButton extends AppCompatTextView implements View.OnClickListener {

	private RectF rect;
	/**
	 * Written by the download callbacks and by bindVideo, and read by drawing, refreshStateView
	 * and onClick.
	 */
	private FileState state = FileState.STATE_UNKNOW;

	private Paint paint;
	private int maxProgress;
	private int minProgress;
	/**
	 * Starts at -1, but initPaint sets it to 0 outside edit mode before any drawing; it stays on
	 * the 0..100 scale of maxProgress.
	 */
	private float currentProgress = -1;
	private float targetProgress;
	/**
	 * Recomputed on every downloading draw as currentProgress / maxProgress.
	 */
	private float progressRatio;

	private boolean hasStroke;
	private float strokeWidth = 0, cornerRadius;

	private ValueAnimator animator;
	private String displayText;
	private int progressColor;
	private int backgroundColor;

	private VideoBean videoData;
	private String tag, filePath;
	private boolean hasSucceeded = false, hasRecorded = false;
	/**
	 * Set to 3 by showApplyText and to 0 by showVideoText.
	 */
	private int wallpaperSetMode;
	public interface UpdateViewStatusListener {
		public void onStatusChanged(boolean isAll);
	}

	private UpdateViewStatusListener viewStatusListener;
	private DownloadCallback.Stub downloadListener;
	private FileEntity fileEntity;
	/**
	 * Percentage 0..100, taken from callbacks or from the stored record in bindVideo, and read by
	 * refreshStateView.
	 */
	private long progressPercent;
	/**
	 * Every refresh message uses this what code, so onSuccess can drop all queued refreshes with
	 * one removeMessages call.
	 */
	private int updateMessageWhat = 1;
	private String errorMessage = "下载失败,点击重新下载";
	private Handler handler;
	private LinearLayout checkMainLayout;
	private AppBean appBean;

	public DownloadAppButton(Context context) {
		this(context, null);
	}

	public DownloadAppButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DownloadAppButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Handler() binds to the constructing thread's Looper, so construct this view on the UI
		// thread; it is created before the edit-mode check so it exists in every mode.
		handler = new StateHandler(this);
		if (!isInEditMode()) {
			initAttributes(context, attrs);

			initPaint();

			initAnimator();

			// A software layer draws the view into its own bitmap, so the SRC_ATOP progress fill
			// in drawState composites only against the button's own pill.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		}
	}

	/**
	 * Reads colors and the radius from XML with defaults; initPaint runs afterwards and replaces
	 * cornerRadius with half of 40dp.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressButton);
		try {
			progressColor = typedArray.getColor(R.styleable.DownloadProgressButton_dpb_progress_color, Color.parseColor("#3385FF"));
			backgroundColor = typedArray.getColor(R.styleable.DownloadProgressButton_dpb_track_color, Color.parseColor("#E8E8E8"));
			cornerRadius = typedArray.getDimension(R.styleable.DownloadProgressButton_dpb_corner_radius, 0);
		} finally {
			typedArray.recycle();
		}
	}

	/**
	 * If updateDir/apptui_<packagename>.apk exists, opens the package installer on it; otherwise
	 * it enqueues a download with no callback, so this path never updates a button's state.
	 */
	public static void installOrDownloadApp(Context context, AppBean apps, String packagename, String name, String downUrl) {
		String file = Constants.StoragePaths.updateDir + "apptui_" + packagename + ".apk";
		if (new File(file).exists()) {
			File apkFile = new File(file);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			context.startActivity(i);
		} else {
			if (ToastUtil.canDownload(context, 0)) {
				FileEntity entity = new FileEntity();
				entity.name = "apptui_" + packagename;
				entity.url = downUrl;
				// The package name becomes the record id, the same key that bindVideo later
				// queries through videoData.resid.
				entity.id = packagename + "";
				entity.autoOpen = true;
				entity.coverDownload = true;
				entity.notificationTitle = name;
				entity.notificationType = NotificationType.PROGRESS;
				entity.notificationIconId = R.drawable.icon;
				entity.downType = DownType.OTHER;
				entity.extension = "apk";
				entity.targetFolder = Constants.StoragePaths.updateDir;
				try {
					Log.i("dadi", "mThemeState=======nuknow03======");
					DownloadClient.getInstance().download(entity, null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void drawButton(Canvas canvas) {
		drawState(canvas);
	}

	private void initPaint() {

		// Half of a 40dp height gives round ends; at density 2 that is 80px / 2 = 40px radius.
		cornerRadius = WallpaperHelper.dpToPx(getContext(), 40.0F) / 2.0F;
		maxProgress = 100;
		minProgress = 0;
		currentProgress = 0;
		hasStroke = false;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		state = FileState.STATE_UNKNOW;
		invalidate();
	}

	/**
	 * 画边框和圆角矩形
	 */
	private void drawState(Canvas canvas) {
		// Rebuilt from the measured size on each draw and inset by strokeWidth only when hasStroke
		// is set; here it is always false, so the rect spans the whole view.
		rect = new RectF();
		rect.left = hasStroke ? strokeWidth : 0;
		rect.top = hasStroke ? strokeWidth : 0;
		rect.right = getMeasuredWidth() - (hasStroke ? strokeWidth : 0);
		rect.bottom = getMeasuredHeight() - (hasStroke ? strokeWidth : 0);

		if (hasStroke) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(progressColor);
			paint.setStrokeWidth(strokeWidth);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		switch (state) {
		case STATE_PENDING:
			paint.setColor(progressColor);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			break;
		case STATE_PAUSE:
			paint.setColor(progressColor);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			break;
		case STATE_CANCEL:
			paint.setColor(progressColor);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			break;
		case STATE_DOWNLOADING:
			// Example: currentProgress 45 gives ratio 0.45, and on a 300px rect the band ends at
			// 135px.
			progressRatio = currentProgress / (maxProgress + 0f);
			// 绘制背景
			paint.setColor(backgroundColor);
			canvas.save();
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);// 画背景填充
			// SRC_ATOP paints the progress color only where the background pill already has
			// pixels, so the band keeps the rounded corners.
			PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
			paint.setColor(progressColor);
			paint.setXfermode(mode);
			float progressRight = (progressRatio) * rect.right;
			canvas.drawRect(rect.left, rect.top, progressRight, rect.bottom, paint);// 根据下载进度画Button上的填充层
			canvas.restore();
			// Clears the xfermode on the shared paint so later fills draw normally.
			paint.setXfermode(null);
			break;
		case STATE_SUCCESS:
			paint.setColor(progressColor);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			break;
		case STATE_UNKNOW:
			paint.setColor(progressColor);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			break;
		case STATE_FAIL:
			paint.setColor(progressColor);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			break;
		default:
			break;
		}
	}

	/**
	 * Each frame moves currentProgress by the animated fraction of the remaining gap, and the
	 * fraction reaches 1 on the last frame, so the value lands on targetProgress. Example: current
	 * 20, target 60, fraction 0.5 gives 40.
	 */
	private void initAnimator() {
		animator = ValueAnimator.ofFloat(0, 1).setDuration(500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float fraction = (float) animator.getAnimatedValue();
				currentProgress += fraction * (targetProgress - currentProgress);
				invalidate();
			}
		});
	}

	/**
	 * Static, holding the button only weakly, so queued messages do not keep a detached view
	 * alive.
	 */
	private static class StateHandler extends Handler {
		WeakReference<DownloadAppButton> buttonRef;

		public StateHandler(DownloadAppButton button) {
			buttonRef = new WeakReference<DownloadAppButton>(button);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DownloadAppButton button = buttonRef.get();
			if (button != null) {
				button.refreshStateView();
				if (button.state == FileState.STATE_SUCCESS) {
					if (!button.hasSucceeded) {
						button.hasSucceeded = true;
					}
					if (!button.videoData.iswallpaper) {// 为动态
						File file = new File(Constants.StoragePaths.videoDir + Md5Utils.md5(button.videoData.url) + ".mxv");
						if (LivePaperManager.pendingFiles == null)
							LivePaperManager.pendingFiles = new ArrayList<File>();
						if (!LivePaperManager.pendingFiles.contains(file))
							LivePaperManager.pendingFiles.add(file);
						VideoFileUtils.downloadCover(button.getContext(), button.videoData);
						if (!button.hasRecorded) {
							button.hasRecorded = true;
						}
					} else {
						File file = new File(Constants.StoragePaths.wallpaperDir + button.videoData.resid + "@" + button.videoData.title + ".jpg");
						if (LivePaperManager.videoFiles == null)
							LivePaperManager.videoFiles = new ArrayList<File>();
						if (!LivePaperManager.videoFiles.contains(file))
							LivePaperManager.videoFiles.add(file);
					}
				}
			}
		}
	}

	/**
	 * 刷新状态
	 */
	private void refreshStateView() {
		// Any exception while updating is printed, and the text keeps its previous value.
		try {
			switch (state) {
			case STATE_PENDING:
				setProgressWithWallpaperText("等待中", 0);
				break;
			case STATE_PAUSE:
				setText("继续下载");
				break;
			case STATE_CANCEL:
				setText("继续下载");
				break;
			case STATE_DOWNLOADING:
				// At 100% with no path known yet, installDownloadedApk resolves the path through
				// isLauncherApkDownloaded and opens the APK if it is present; the listener is told
				// with true.
				if (progressPercent == 100) {
					if (filePath == null) {
						installDownloadedApk();
					}
					if (viewStatusListener != null) {
						viewStatusListener.onStatusChanged(true);
					}

				}

				setProgressWithWallpaperText("下载中：", progressPercent);
				break;
			case STATE_SUCCESS:// 下载完成
				Log.e("dadi", "下载成功："+ filePath);
				// isLauncherApkDownloaded fills filePath when the APK sits at the expected
				// location.
				if (TextUtils.isEmpty(filePath)) {
					isLauncherApkDownloaded(appBean);
				}
				File file = new File(filePath);
				Log.e("dadi", "主题文件是否存在："+ file.exists()+"<-->"+filePath);
				if (file.exists()) {
					// Only a download this button followed (fileEntity) opens the installer; a file
					// found when the button is bound waits for a tap.
					if (fileEntity != null)
						installDownloadedApk();
					setText("应用该主题桌面");
					if (viewStatusListener != null) {
						viewStatusListener.onStatusChanged(true);
					}

				}else{
					setText("应用该主题桌面");
				}
				break;
			case STATE_UNKNOW:// 未开始下载
				resetWithVideo(videoData);
				break;
			case STATE_FAIL:// 下载失败
				// Shows a network toast and puts the apply label back.
				showStatusMessage("应用该主题桌面", "下载异常！请检查下网络");
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works only when the APK exists at updateDir/apptui_<pkg>.apk; isLauncherApkDownloaded sets
	 * filePath to that path first, so the next lines open it.
	 */
	private void installDownloadedApk() {
		if (isLauncherApkDownloaded(appBean)) {
			File apkFile = new File(filePath);
			if (apkFile.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				getContext().startActivity(intent);

			}

		}
	}

	/**
	 * 下载launcher
	 */
	private void startLauncherDownload() {
		if (!ToastUtil.canDownload(getContext(), 10485760L))
			return;
		// Skips the download when the launcher package is already installed or there is no
		// launcher info.
		if (!MarketUtil.isPackageInstalled(getContext(), "com.jalmelio.launcher") && appBean != null && appBean.launcher!=null) {
			FileEntity entity = new FileEntity();
			if(appBean.launcher!=null&&!TextUtils.isEmpty(appBean.launcher.name))
				videoData.title = ImageFileUtil.stripPunctuation(appBean.launcher.name);
			entity.name = "apptui_" + appBean.launcher.packagename;
			entity.url = appBean.launcher.downurl;
			entity.id = appBean.launcher.packagename;
			entity.autoOpen = true;
			entity.coverDownload = true;
			entity.notificationTitle = videoData.title;
			entity.notificationType = NotificationType.PROGRESS;
			entity.notificationIconId = R.drawable.icon;
			entity.downType = DownType.OTHER;
			entity.extension = "apk";
			entity.targetFolder = Constants.StoragePaths.updateDir;
			try {
				// Passes downloadListener, so this button receives the progress and state
				// callbacks, unlike installOrDownloadApp.
				DownloadClient.getInstance().download(entity, downloadListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化downloadlistener
	 */
	private void initDownloadListener() {
		// A new stub is built on each bindVideo call; every callback only sets fields and posts a
		// refresh, leaving UI work to StateHandler.
		Log.i("double", "onStart=====initDownload=======");
		downloadListener = new DownloadCallback.Stub() {
			private FileEntity fileEntity;
			private int progressCount = 0;

			@Override
			public void onPending() {
				Log.i("double", "onPending");
				state = FileState.STATE_PENDING;
				handler.sendEmptyMessage(updateMessageWhat);
			}

			@Override
			public void onProgress(final long bytesWritten, final long totalSize) {

				Log.i("double", "onProgress" + bytesWritten + "/" + totalSize);
				state = FileState.STATE_DOWNLOADING;
				long percent = 0;

				// A zero total leaves percent at 0 and avoids dividing by zero; for example
				// 3,000,000 of 12,000,000 bytes gives 25.
				if (totalSize != 0) {
					percent = bytesWritten * 100 / totalSize;
				}
				progressPercent = (int) percent;
				progressCount++;
				// Only every tenth callback posts a refresh: calls 1–9 update progressPercent
				// silently and the 10th redraws.
				if (progressCount % 10 == 0)
					handler.sendEmptyMessage(updateMessageWhat);
			}

			@Override
			public void onItemChanged(FileEntity fileEntity) {

				Log.i("double", "=====FileEntity======onData");
				this.fileEntity = fileEntity;
				DownloadAppButton.this.fileEntity = this.fileEntity;
				// If the video has no path yet, builds folder + name + "." + extension, such as
				// updateDir + "apptui_<pkg>" + ".apk".
				if (videoData != null && TextUtils.isEmpty(videoData.filePath)) {
					videoData.filePath = DownloadAppButton.this.fileEntity.targetFolder + DownloadAppButton.this.fileEntity.name + "." + DownloadAppButton.this.fileEntity.extension;
					filePath = DownloadAppButton.this.fileEntity.targetFolder + DownloadAppButton.this.fileEntity.name + "." + DownloadAppButton.this.fileEntity.extension;
				}
			}

			@Override
			public void onFail(String paramString) {
				Log.i("double", "onFailed:" + paramString);
				errorMessage = paramString;
				state = FileState.STATE_FAIL;
				handler.sendEmptyMessage(updateMessageWhat);
			}

			@Override
			public void onStart() {
				Log.i("double", "onStart============");
				state = FileState.STATE_DOWNLOADING;
				handler.sendEmptyMessage(updateMessageWhat);
			}

			@Override
			public void onPause() {
				Log.i("double", "onPause");
				state = FileState.STATE_PAUSE;
				handler.sendEmptyMessage(updateMessageWhat);

			}

			@Override
			public void onSuccess() {
				Log.i("double", "onSuccess");
				// Drops queued progress refreshes, then posts the final success with the percent
				// forced to 100.
				handler.removeMessages(updateMessageWhat);
				state = FileState.STATE_SUCCESS;
				progressPercent = 100;
				handler.sendEmptyMessage(updateMessageWhat);
			}

			@Override
			public void onCancel() {
				Log.i("double", "onStop");
				state = FileState.STATE_CANCEL;
				handler.sendEmptyMessage(updateMessageWhat);

			}
		};
	}

	private void downloadLauncher() {
		// Reads a fresh AppBean from prefs; it prefers videoData.launcherDown when it is
		// non-empty, otherwise launcher.downurl, and downloads without a callback.
		AppBean appBean = AppPrefs.getInstance(getContext()).getApps();
		if (!MarketUtil.isPackageInstalled(getContext(), "com.jalmelio.launcher") && appBean != null) {
			if (appBean.launcher != null) {
				if (videoData != null && videoData.launcherDown != null && videoData.launcherDown.length() > 0) {
					installOrDownloadApp(getContext(), appBean, appBean.launcher.packagename, appBean.launcher.name, videoData.launcherDown);
				} else {
					installOrDownloadApp(getContext(), appBean, appBean.launcher.packagename, appBean.launcher.name, appBean.launcher.downurl);
				}
			}
		}
	}

	public void showApplyText() {
		wallpaperSetMode = 3;
		setText("应用该主题桌面");
	}

	public void showVideoText(VideoBean video) {
		wallpaperSetMode = 0;
		String applyText = "应用该主题桌面" + "（" + FileUtils.formatSize(video.size) + "）";

		SpannableString styledText = new SpannableString(applyText);
		// Indices 0..7 cover the seven-character label, and the size suffix gets its own style
		// from index 7.
		styledText.setSpan(new TextAppearanceSpan(getContext(), R.style.VideoNameStyle), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(getContext(), R.style.VideoSizeStyle), 7, applyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(styledText);
	}

	public void bindVideo(VideoBean videoData, String tag) {
		// Must run before onClick, which reads videoData.resid; it sets resid to the launcher
		// package name so DownloadClient lookups use that id.
		initDownloadListener();
		appBean = AppPrefs.getInstance(getContext()).getApps();
		this.videoData = videoData;
		if (appBean != null)
			this.videoData.resid = appBean.launcher.packagename;
		this.tag = tag;
		try {
			//判断本地是否安装
			Log.e("ZGP", "setData()-->isThemeExist:" + isLauncherApkDownloaded(appBean));
			// A finished APK means success; otherwise it restores state and path from the stored
			// record and reattaches the listener only for downloading or paused records.
			if (isLauncherApkDownloaded(appBean)) {
				state = FileState.STATE_SUCCESS;
			} else {
				FileEntity fileEntity = DownloadClient.getInstance().getFileEntity(this.videoData.resid);

				if (fileEntity != null) {
					if (fileEntity.fileState != null) {
						Log.e("mxdownload", "存在下载记录:" + fileEntity.downloadSize + "======entity.name=====" + fileEntity.name);
						state = fileEntity.fileState;
						long downloadSize = fileEntity.downloadSize;
						long totalSize = fileEntity.totalSize;
						filePath = fileEntity.targetFolder + fileEntity.name + "." + fileEntity.extension;
						this.videoData.filePath = filePath;
						Log.e("mxdownload", "文件位置:======mThemePath===m====" + filePath + "==========mThemeState======" + state);
						if (FileState.STATE_DOWNLOADING == state || FileState.STATE_PAUSE == state) {
							Log.e("dadi", "文件位置:======mThemePath===m=mThemeState===" + state);
							DownloadClient.getInstance().updateDownload(this.videoData.resid, downloadListener);
						}

						if (totalSize != 0) {
							// Example: 5,000,000 of 20,000,000 bytes gives 25.
							progressPercent = downloadSize * 100 / totalSize;
						}

					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to unknown, which shows the idle text.
			state = FileState.STATE_UNKNOW;
		}
		Log.e("dadi", "setData():"+state);

		refreshStateView();

	}

	public void setProgressWithText(String prefixText, float progress) {
		// In range, the label rounds with "##0" (37.6 shows 38%) and the animation restarts from
		// fraction 0; below min only the bar resets and the previous displayText is kept; above
		// max the bar is pinned at 100.
		if (progress >= minProgress && progress <= maxProgress) {
			displayText = prefixText + new DecimalFormat("##0").format(progress) + "%";
			targetProgress = progress;
			if (animator.isRunning()) {
				animator.start();
			} else {
				animator.start();
			}
		} else if (progress < minProgress) {
			currentProgress = 0;
		} else if (progress > maxProgress) {
			currentProgress = 100;
			displayText = prefixText + progress + "%";
		}
		setText(displayText);

	}

	public void showStatusMessage(String msg, String prefixText) {

		ToastUtil.showShortToast(getContext(), prefixText);
		setText(msg);
	}

	public boolean isLauncherApkDownloaded(AppBean appBeans) {
		// Besides answering, sets filePath when the APK exists; appBeans and its launcher must be
		// non-null.
		boolean isThemeExist = false;
		String file = Constants.StoragePaths.updateDir + "apptui_" + appBeans.launcher.packagename + ".apk";
		if (new File(file).exists()) {
			isThemeExist = true;
			filePath = file;
		}

		return isThemeExist;
	}

	public void resetWithVideo(VideoBean video) {
		state = FileState.STATE_UNKNOW;
		String applyText = "应用该主题桌面" ;
		// Only videos get the size suffix; for a still image the text is exactly seven characters,
		// so the second span covers the empty range 7..7.
		if (!video.iswallpaper) {
			applyText = "应用该主题桌面" + "（" + FileUtils.formatSize(video.size) + "）";
		}
		SpannableString styledText = new SpannableString(applyText);
		styledText.setSpan(new TextAppearanceSpan(getContext(), R.style.VideoNameStyle), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(getContext(), R.style.VideoSizeStyle), 7, applyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(styledText);

	}

	public void setProgressWithWallpaperText(String prefixText, float progress) {
		// Same as setProgressWithText, but for a still wallpaper it shows the plain downloading
		// text without a percent.
		if (progress >= minProgress && progress <= maxProgress) {
			displayText = prefixText + new DecimalFormat("##0").format(progress) + "%";
			targetProgress = progress;
			if (animator.isRunning()) {
				animator.start();
			} else {
				animator.start();
			}
		} else if (progress < minProgress) {
			currentProgress = 0;
		} else if (progress > maxProgress) {
			currentProgress = 100;
			displayText = prefixText + progress + "%";
		}
		if (videoData != null && videoData.iswallpaper) {
			setText("下载中");
		} else {
			setText(displayText);
		}

	}
	
	@Override
	public void onClick(View v) {
		try {
			Log.i("double", "mThemeState=============" + state + "=======mThemeData.resid========" + videoData.resid);
			// PENDING and PAUSE resume, SUCCESS installs, UNKNOW starts a download, and FAIL
			// either pauses a record in the unknown state or restarts the launcher download;
			// DOWNLOADING and CANCEL do nothing.
			switch (state) {
			case STATE_PENDING:
				DownloadClient.getInstance().resumeDownload(videoData.resid, downloadListener);
				break;
			case STATE_PAUSE:// 继续下载
				if (videoData.iswallpaper) {

				}
				if (downloadListener == null) {
					initDownloadListener();
				}

				DownloadClient.getInstance().resumeDownload(videoData.resid, downloadListener);
				break;
			case STATE_SUCCESS:
				installDownloadedApk();
				break;
			case STATE_UNKNOW:// 开始下载
				Log.i("double", "mThemeState=============" + state + "=======downdown===00=====");
				if (videoData != null) {
					Log.i("double", "mThemeState=============" + state + "=======downdown===11=====");

					if (fileEntity == null) {
						Log.i("double", "mThemeState=============" + state + "=======downdown===22=====");

					} else {
						Log.i("double", "mThemeState=============" + state + "=======downdown===33=====");

						// The callback-driven download runs only once an entity has been reported;
						// downloadLauncher below runs in both cases.
						startLauncherDownload();
					}

					downloadLauncher();
				}
				break;
			case STATE_FAIL:// 下载失败
				if (videoData != null) {
					if (fileEntity != null && fileEntity.fileState == FileState.STATE_UNKNOW) {
						DownloadClient.getInstance().pauseDownload(videoData.resid);
					} 
					else {
						Log.i("dadi", "mThemeState=======nuknow02======");
						startLauncherDownload();
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Edit mode skips the custom fill, since paint is created only outside edit mode; super
		// draws the text over the fill.
		if (!isInEditMode()) {
			drawButton(canvas);
		}

		super.onDraw(canvas);

	}
	
	public void setCheckMain(LinearLayout checkMain) {
		this.checkMainLayout = checkMain;
	}

	/**
	 * The listener receives true when the download reaches 100% or the APK is found on success.
	 */
	public void setUpdateViewStatus(UpdateViewStatusListener updateViewStatus) {
		this.viewStatusListener = updateViewStatus;
	}

}
