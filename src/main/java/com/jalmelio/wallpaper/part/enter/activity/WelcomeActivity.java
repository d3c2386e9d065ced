/*
 * Runs the splash screen: it obtains runtime permissions on Android 6.0 and later, shows a splash
 * ad, fetches the main configuration in the background, and then opens MainActivity. The ad SDK
 * drives navigation through the SplashADListener callbacks on this activity. A dismissed ad goes
 * through tryEnterMain, and a failed ad load waits two seconds and then goes to main. readyToExit
 * is shared by onResume, onPause and tryEnterMain, so the jump to MainActivity happens only while
 * this activity is in the foreground. Back and home key presses are consumed.
 */
package com.jalmelio.wallpaper.part.enter.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.part.enter.bean.MainEntity;
import com.jalmelio.wallpaper.part.home.activity.MainActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.tencent.stat.StatService;
import com.trello.rxlifecycle2.components.RxActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends RxActivity implements SplashADListener {
    /**
     * Request code that onActivityResult checks together with
     * WallpaperHelper.isOwnWallpaperActive. When both match, the splash finishes instead of
     * opening MainActivity.
     */
    private final int wallpaperRequestCode = 7000;
    private SplashAD splashAd;
    private TextView skipView;
    private ViewGroup splashContainer;
    private ImageView splashHolder;

    /**
     * True while the activity is resumed, and also when the ad was dismissed during a pause.
     * tryEnterMain describes how the two cases meet.
     */
    public boolean readyToExit = false;

    /**
     * Stores the fetched configuration through AppPrefs inside map, so saving happens as a side
     * effect of each successful response. The emitted 1L only marks completion.
     */
    private Observable<Long> loadMainData(final Context context) {
        return ApiRequests.request("https://api.vendor.example/v3/json.php?do=Main", MainEntity.class)
                .map(new Function<MainEntity, Long>() {
                    @Override
                    public Long apply(MainEntity entity) {
                        AppPrefs.getInstance(context).saveEntity(entity);
                        return 1L;
                    }
                });
    }

    /**
     * The SplashAD receives the container and the skip view, and from then on the SDK reports back
     * through the listener passed in. Every call in this activity passes the activity itself.
     */
    private void initSplashAd(Activity activity, ViewGroup splashContainer, View skipContainer, String appId, String posId, SplashADListener listener, int timeout) {
        splashAd = new SplashAD(activity, splashContainer, skipContainer, appId, posId, listener, timeout);
    }

    /**
     * initOk is true on the ad paths and false on the onActivityResult fallback. finish() keeps
     * the splash off the back stack.
     */
    private void goToMain(boolean initOk) {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        intent.putExtra("init_ok", initOk);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only if no entry is PERMISSION_DENIED. An empty array, which the platform
     * delivers when a request is interrupted, also counts as granted.
     */
    private boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects whichever of the three permissions are not yet held. If none is missing, the ad
     * starts at once. Otherwise all missing permissions are requested together with code 1024, and
     * onRequestPermissionsResult continues the flow.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermissions() {
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // 如果需要的权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            Log.i("double", "========lackedPermission=========11===");
            initSplashAd(WelcomeActivity.this, splashContainer, skipView, "YOUR_APP_ID", "YOUR_SPLASH_POS_ID", WelcomeActivity.this, 0);
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
            Log.i("double", "========lackedPermission=========22===");
        }
    }

    /**
     * Navigates when readyToExit is already set; otherwise it only records the dismissal so that
     * the next onResume navigates. Example: the user taps the ad and leaves, onPause clears the
     * flag, the dismissal sets it, and the next onResume calls this method, which opens
     * MainActivity.
     */
    private void tryEnterMain() {
        if (readyToExit) {
            goToMain(true);
            finish();
        } else {
            readyToExit = true;
        }
    }

    @Override
    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked");
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        tryEnterMain();
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
        // INVISIBLE hides the placeholder image once the ad is showing while keeping its layout
        // space.
        splashHolder.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        // Rounds the remaining time to whole seconds, so both 3400 ms and 2600 ms show 3.
        skipView.setText(String.format("点击跳过 %s", Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
        // With no ad to show, MainActivity opens after a fixed 2000 ms delay, without waiting for
        // readyToExit.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMain(true);
            }
        }, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == wallpaperRequestCode && WallpaperHelper.isOwnWallpaperActive(this)) {   //如果正在应用我们的动态壁纸
            this.finish();
            return;
        }
        // Any other result, including a different request code, falls through to MainActivity with
        // init_ok false.
        goToMain(false);
    }

    /**
     * Left empty so the back button does nothing during the splash.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_splashscreen_activity);

        splashContainer = findViewById(R.id.splash_container);
        skipView = findViewById(R.id.skip_view);
        splashHolder = findViewById(R.id.splash_holder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermissions();
        } else {
            initSplashAd(WelcomeActivity.this, splashContainer, skipView, "YOUR_APP_ID", "YOUR_SPLASH_POS_ID", WelcomeActivity.this, 0);
            Log.i("double", "========lackedPermission=========33===");
        }

        // Merges the configuration request with a 12-second timer, and bindToLifecycle disposes
        // both at the matching lifecycle event. The observer ignores every event, so the request
        // matters only for its saving side effect. observeOn with delayError true lets an error
        // arrive after any queued value. An error from the request also ends the merged stream,
        // including the timer.
        Observable.merge(
                loadMainData(getApplicationContext()),
                Observable.timer(12000L, TimeUnit.MILLISECONDS)
        ).observeOn(AndroidSchedulers.mainThread(), true).compose(this.<Long>bindToLifecycle()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Long aLong) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK and HOME are consumed here; all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Cleared so that a dismissal during the pause only arms tryEnterMain instead of
        // navigating while in the background.
        readyToExit = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A different request code or any denial goes to the else branch: a toast, the app's
        // system details page, then finish(). The ad therefore starts from this path only when
        // every requested permission was granted.
        if (requestCode == 1024 && allGranted(grantResults)) {

            initSplashAd(WelcomeActivity.this, splashContainer, skipView, "YOUR_APP_ID", "YOUR_SPLASH_POS_ID", this, 0);
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // A dismissal recorded during the pause is acted on now. On an ordinary resume the flag
        // was false and is simply set.
        if (readyToExit) {
            tryEnterMain();
        }
        readyToExit = true;
    }
}
