/*
 * Builds a dialog in one of two layouts, with a native express ad in the ad variant. adDialog and
 * choiceDialog each call setContentView, bind views to the public fields and wire both the ok and
 * close buttons to destroyAdAndDismiss. adDialog also calls refreshAd, which requests an ad with
 * this dialog as listener; onADLoaded then places the ad view in bannerContainer and renders it,
 * and onADClosed removes it. The other listener callbacks only log.
 */
package com.jalmelio.wallpaper.part.home.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.wallpaper.R;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Dialog built by adDialog or choiceDialog, one of which must be called before it is shown. Only adDialog
 * shows a native express ad in bannerContainer.
 */
public class MXDialog extends Dialog implements NativeExpressAD.NativeExpressADListener {
    Context mContext;
    private final static String TAG = "NativeExpressActivity";
    private NativeExpressAD nativeExpressAD;
    /**
     * The ad view currently shown; it is replaced on each load and destroyed on dismiss.
     */
    private NativeExpressADView nativeExpressADView;
    /**
     * adHeight and adWidth are only written, in resizeAd.
     */
    private int adHeight;
    private int adWidth;
    private CheckBox checkBoxFullWidth;
    private CheckBox checkBoxAutoHeight;
    private boolean isAdFullWidth;
    private boolean isAdAutoHeight;
    BannerView bv;
    public TextView titleTV;
    public LinearLayout okBtn;
    public LinearLayout cancelBtn;
    ViewGroup bannerContainer;
    public TextView okText;
    public TextView addTV;

    public TextView main_desc, t_exit,pause_text;
    public LinearLayout pauseBtn;

    public MXDialog(Context context) {
        super(context, R.style.MXDialog);
        // The application context is what refreshAd hands to the ad loader.
        mContext = context.getApplicationContext();
    }

    public MXDialog adDialog() {


        setContentView(R.layout.ugc_exit_dialog1);
        titleTV = findViewById(R.id.dialog_title);
        okText = findViewById(R.id.seemoretime);
        okBtn = findViewById(R.id.new_sure_btn);
        cancelBtn = findViewById(R.id.close_dialog);
        // bannerContainer is bound only here, so the ad callbacks that use it depend on adDialog
        // having run.
        bannerContainer = this.findViewById(R.id.bannerContainer);
        // In this layout t_exit and okText refer to the same view.
        t_exit = findViewById(R.id.seemoretime);
        // Runs after bannerContainer is bound because onADLoaded adds the ad view to it.
        refreshAd();
        setCancelable(true);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check makes a click after dismissal do nothing.
                if (isShowing()) {
                    destroyAdAndDismiss();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    destroyAdAndDismiss();
                }
            }
        });

        return this;
    }

    public MXDialog choiceDialog() {
        setContentView(R.layout.ugc_commen_dialog2);
        titleTV = findViewById(R.id.dialog_title);
        okText = findViewById(R.id.seemoretime);
        okBtn = findViewById(R.id.new_sure_btn);
        cancelBtn = findViewById(R.id.close_dialog);


        main_desc = findViewById(R.id.main_desc);
        // In this layout t_exit is a separate view from okText.
        t_exit = findViewById(R.id.t_exit);

        pauseBtn = findViewById(R.id.pause_btn);
        pause_text = findViewById(R.id.pause_text);
        // This variant hides the pause button.
        pauseBtn.setVisibility(View.GONE);

        setCancelable(true);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    destroyAdAndDismiss();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    destroyAdAndDismiss();
                }
            }
        });

        return this;
    }

    /**
     * nativeExpressADView is null when no ad has loaded, as after choiceDialog.
     */
    private void destroyAdAndDismiss() {
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }

        this.dismiss();
    }

    private void refreshAd() {
        try {
            // A NumberFormatException here is caught and ignored, so the dialog still works with
            // no ad.
            nativeExpressAD = new NativeExpressAD(mContext, getMyADSize(), "YOUR_APP_ID", "YOUR_POS_ID", this);
            // Requests one ad; it arrives in onADLoaded or, on failure, onNoAD.
            nativeExpressAD.loadAD(1);
        } catch (NumberFormatException e) {
        }
    }

    private ADSize getMyADSize() {
        // Full width, with the height wrapping the ad's content.
        return new ADSize(ADSize.FULL_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void resizeAd() {
        // Acts only once an ad view exists, and applies the same size as getMyADSize rather than
        // the stored 1080 by 720.
        if (nativeExpressADView != null) {
            try {
                adWidth = 1080;
                adHeight = 720;
                nativeExpressADView.setAdSize(getMyADSize());
            } catch (NumberFormatException e) {
            }
        }
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i(TAG, "onADClosed");
        // Removes the closed ad and hides the container only if it holds a view.
        if (bannerContainer != null && bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        // The previous ad view is destroyed before being replaced.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        if (bannerContainer.getVisibility() != View.VISIBLE) {
            bannerContainer.setVisibility(View.VISIBLE);
        }

        // Clearing old children keeps one ad in the container.
        if (bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
        }
        // Takes the first ad, so the list must hold at least one.
        nativeExpressADView = adList.get(0);
        bannerContainer.addView(nativeExpressADView);
        // The render result goes to onRenderSuccess or onRenderFail, which only log.
        nativeExpressADView.render();
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onNoAD(AdError error) {
        // On no ad the error is only logged, and bannerContainer keeps whatever state the layout
        // gives it.
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i(TAG, "onRenderSuccess");
    }


    /**
     * Only logs; nothing in the shown code calls it.
     */
    private void initBanner() {
        Log.i("double", "===========initBanner=============");
    }

}
