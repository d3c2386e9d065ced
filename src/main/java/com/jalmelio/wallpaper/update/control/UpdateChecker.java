/*
 * Checks a remote update endpoint and turns its reply into an upgrade prompt, either right away or
 * later from a saved copy. Automatic checks go through requestUpdate, which may be limited to once
 * per 12 hours. It only stores the reply as JSON in a shared-preferences file. hasSavedUpgrade
 * later reads that copy and shows a dialog if its version is newer than the installed one. Manual
 * checks query the same endpoint and show the dialog directly, or a toast on error. All work runs
 * on one lazily created instance behind the public static entry points.
 */
package com.jalmelio.wallpaper.update.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.baidu.aiupdatesdk.b;
import com.baidu.aiupdatesdk.c;
import com.google.gson.Gson;
import com.jalmelio.wallpaper.common.net.MobileInfo;
import com.jalmelio.wallpaper.common.net.HttpHelper;
import com.jalmelio.wallpaper.common.net.api.ApiException;
import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.update.pojo.UpgradePOJO;
import com.jalmelio.wallpaper.update.ui.UpgradeDialogHelper;
import com.jalmelio.wallpaper.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class UpdateChecker {

    public static void checkUpdateAuto(final Context context, boolean autoCheck) {
        Log.v("jdoe", "autoCheck update");
        SingletonHolder.INSTANCE.requestUpdate(context, autoCheck);
    }

    public static void checkUpdateManually(final Context context) {
        Log.v("jdoe", "manual update");
        SingletonHolder.INSTANCE.requestUpdateInfo(context);
    }

    private void showUpdateDialog(final Context context, final UpgradePOJO pojo) {
        Log.i("rroe","showDialog===========kk=");
        // Only the channel metadata value "A_baidu" goes through the SDK call. Any other value,
        // and any exception thrown while starting that call, falls back to the normal dialog.
        if(MobileInfo.getMetaData(context, "UMENG_CHANNEL").equals("A_baidu")){
            Log.i("rroe","showDialog===========A_baidu=");
            try {
                com.baidu.aiupdatesdk.a.a(context, new b() {
                        @Override
                        public void a(c updateInfo) {
                            // The two-button dialog is chosen only when the callback's c is
                            // non-null and its a() is non-empty and equal to the server's
                            // version_name. For example, "2.1" against "2.1" picks it, while "2.0"
                            // against "2.1", or an empty name, picks the normal dialog.
                            if (updateInfo != null && !TextUtils.isEmpty(updateInfo.a()) && !TextUtils.isEmpty(pojo.version_name) && (updateInfo.a().equals(pojo.version_name))) {
                                UpgradeDialogHelper.showSmartUpgradeDialog(context, pojo);
                            } else {
                                UpgradeDialogHelper.showNormalUpgradeDialog(context, pojo);
                            }
                        }
                    });
            }catch (Exception e){
                UpgradeDialogHelper.showNormalUpgradeDialog(context, pojo);
            }
        }else {
            UpgradeDialogHelper.showNormalUpgradeDialog(context, pojo);
        }
    }



    private void requestUpdate(final Context context, final Boolean autoUpdate) {
        // An autoUpdate of true skips the time limit. Because of short-circuiting, shouldCheckNow
        // runs only when autoUpdate is false, so the stored timestamp is written only on that
        // path.
        if (!(autoUpdate || shouldCheckNow(context))) {
            return;
        }
       // The auto_update parameter is sent as true here whatever autoUpdate holds.
       ApiRequests.requestWithParams("https://soft.app-updates.example/json.php?do=Update", buildRequestParams(context, true), UpgradePOJO.class)
                .subscribe(new Observer<UpgradePOJO>() {

                    // A reply is only stored here, not shown; onError and onComplete are empty, so
                    // a failed automatic check leaves the earlier saved reply untouched.
                    public void handleUpgrade(UpgradePOJO data) {
                        saveUpgradeInfo(context, data);
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(UpgradePOJO upgradePOJO) {
                        handleUpgrade(upgradePOJO);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Built as an anonymous HashMap subclass whose instance initializer fills five keys: installed
     * version code, the flag as "true" or "false", package name, SDK level and the device id from
     * MobileInfo.
     */
    private Map<String, String> buildRequestParams(final Context context, final boolean autoUpdate) {
        return new HashMap<String, String>() {
            {
                put("version_code", String.valueOf(MobileInfo.getInstance(context).getVersionCode()));
                put("auto_update", String.valueOf(autoUpdate));
                put("packagename", context.getPackageName());
                put("sys_ver_code", String.valueOf(Build.VERSION.SDK_INT));
                put("imei", MobileInfo.getInstance(context).getImei());
            }
        };
    }

    /**
     * Overwrites any earlier reply under the key "data", which checkSavedUpgrade reads back.
     */
    private void saveUpgradeInfo(Context context, UpgradePOJO data) {
        SharedPreferences prefs = getUpgradePrefs(context);
        if (prefs != null) {
            prefs.edit().putString("data", new Gson().toJson(data)).apply();
        }
    }

    public static boolean hasSavedUpgrade(final Context context) {
        return SingletonHolder.INSTANCE.checkSavedUpgrade(context);
    }

    private void requestUpdateInfo(final Context context) {
        final Map<String, String> params = buildRequestParams(context, false);
        Consumer<UpgradePOJO> onSuccess = new Consumer<UpgradePOJO>() {
            @Override
            public void accept(UpgradePOJO upgradePOJO) throws Exception {
                showUpdateDialog(context, upgradePOJO);
            }
        };
        Consumer<Throwable> onFailure = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An ApiException with code 304 gets a fixed message; any other error shows its
                // own message.
                if (throwable instanceof ApiException && ((ApiException) throwable).getCode() == 304) {
                    ToastUtil.showShortToast(context, "已经是最新版本");
                } else {
                    ToastUtil.showShortToast(context, throwable.getMessage());
                }
            }
        };
        ApiRequests.requestWithParams("https://soft.app-updates.example/json.php?do=Update", params, UpgradePOJO.class).subscribe(onSuccess, onFailure);
    }

    private boolean shouldCheckNow(Context context) {
        SharedPreferences prefs = getUpgradePrefs(context);
        long lastCheckTime = prefs.getLong("lastCheckTime", 0);
        // A zero timestamp means no check has been recorded. Example: a last check 13 hours ago
        // with the network up stores the current time and returns true, while a check 5 hours ago
        // returns false. Without a network the timestamp is left alone, so the next call can try
        // again.
        if (lastCheckTime == 0 || System.currentTimeMillis() - lastCheckTime >= 12 * DateUtils.HOUR_IN_MILLIS) {
            if (HttpHelper.isNetworkAvailable(context)) {
                prefs.edit().putLong("lastCheckTime", System.currentTimeMillis()).apply();
                return true;
            }
        }
        return false;
    }

    private boolean checkSavedUpgrade(Context context) {
        SharedPreferences prefs = getUpgradePrefs(context);
        if (prefs == null) {
            return false;
        }
        String json = prefs.getString("data", null);
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        UpgradePOJO upgradePOJO = new Gson().fromJson(json, UpgradePOJO.class);
        if (upgradePOJO == null) {
            return false;
        }
        // A non-forced reply is removed before display, so it is shown at most once. A forced
        // reply stays stored and is shown again on each call until the installed version catches
        // up.
        if (!upgradePOJO.isForcedWithCancel() && !upgradePOJO.isForcedWithoutCancel()) {
            prefs.edit().remove("data").apply();
        }

        // Example: a stored version_code of 12 against an installed 11 shows the dialog and
        // returns true; a stored 11 or lower clears the saved reply.
        if (upgradePOJO.version_code > MobileInfo.getInstance(context).getVersionCode()) {
            showUpdateDialog(context, upgradePOJO);
            return true;
        } else {
            prefs.edit().remove("data").apply();
            return false;
        }
    }

    /**
     * The last check time and the saved reply both live in this one preferences file.
     */
    private SharedPreferences getUpgradePrefs(Context context) {
        return context.getSharedPreferences("tm_upgrade_info", Context.MODE_MULTI_PROCESS);
    }

    /**
     * The JVM creates the instance when this holder class is first used, and class initialization
     * makes that thread-safe.
     */
    private static class SingletonHolder {
        static final UpdateChecker INSTANCE = new UpdateChecker();
    }
}
