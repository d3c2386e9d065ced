/*
 * Mixes native express ad views into a LoadMoreHelper list by storing them in the same item list
 * as the data, where getItemViewType reports TYPE_AD for them. Ad rows are inflated from
 * adLayoutId and bound by attaching the ad view into a container and rendering it. setAdSize
 * creates the loader and sends the first request; each onADLoaded places its batch at
 * nextAdPosition and later slots inside the current list, then loadNextAD drops the batch and
 * requests another. setData resets nextAdPosition and adsPerLoad, addData appends a page and then
 * tries addAD, and a closed ad is removed at the index recorded in mAdViewPositionMap.
 */
package com.jalmelio.wallpaper.part.home.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.util.AdLayoutMap;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.prisanex.generalrefreshview.adapter.LoadMoreHelper;
import com.prisanex.generalrefreshview.adapter.RecyclerHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ad views are inserted into the same list as the data items, cast to T, so positions count both.
 * The first ad goes at nextAdPosition and then one every ITEMS_PER_AD + 1 slots.
 */
public abstract class adAdapter<T> extends LoadMoreHelper<T> implements NativeExpressAD.NativeExpressADListener {

    private static final String TAG = "wxq_ad";

    protected Context mContext;
    private NativeExpressAD mADManager;

    /**
     * Set to this instance in the constructor; list edits and notifications go through it.
     */
    private adAdapter mAdapter;

    private String adPostId;

    private int ad_width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int ad_height = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Reassigned from getAllItem after every change, so the bound checks against its size count ad
     * rows as well as data rows.
     */
    private List<T> mNormalDataList = new ArrayList<>();

    /**
     * View type for ad rows, returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int TYPE_AD = 1001;
    /**
     * adIsRendered is true when a batch was requested after the next ad slot already lay past the
     * data. That batch is held in mAdViewList but not inserted until more data arrives.
     * adIsPlacing stops a batch from being inserted twice while one is being placed.
     */
    private boolean adIsRendered = false;
    private boolean adIsPlacing = false;

    private int adLayoutId = R.layout.item_express_ad;

    /**
     * 设置一次拉取多少条广告
     */
    public int adsPerLoad = 3;

    /**
     * 初始化的第一条广告位置
     */
    public int INIT_FIRST_AD_POSITION = 1;

    /**
     * 下一条广告在列表中插入的位置
     */
    public int nextAdPosition = INIT_FIRST_AD_POSITION;

    /**
     * 每间隔多少条数据显示一次广告
     */
    public int ITEMS_PER_AD = 2;

    /**
     * Latest known list index of each ad view, written when the ad is placed and again on every
     * bind, and read by onADClosed to find the row to remove.
     */
    private HashMap<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<>();

    /**
     * Batch from the latest onADLoaded; loadNextAD clears it before each new request, so ads that
     * found no slot are not carried over.
     */
    private List<NativeExpressADView> mAdViewList = new ArrayList<>();


    /**
     * @param context
     * @param layoutId
     * @param adId     广告位ID
     */
    public adAdapter(Context context, int layoutId, String adId) {
        super(context, layoutId);
        this.mContext = context;
        this.adPostId = adId;

        this.mAdapter = this;
        // The ad row layout depends on the position id and replaces the default item_express_ad.
        adLayoutId = AdLayoutMap.getAdLayout(adId);

    }

    private void addAD() {

        // With no batch held, the held flag is reset so the next onADLoaded places its ads at
        // once.
        if (mAdViewList.isEmpty())  //没有广告的情况下不展示广告
        {
            adIsRendered = false;
            return;

        }
        if (adIsPlacing) return;

        adIsPlacing = true;
        // e.g. nextAdPosition 1, ITEMS_PER_AD 2, 7 items and 3 ads: ads go in at 1, 4 and 7, the
        // list grows to 10 and nextAdPosition ends at 10. No notify is sent here; addData reports
        // the inserted range afterwards.
        int adPosition = nextAdPosition;
        for (int i = 0; i < mAdViewList.size(); i++) {
            if (adPosition < mNormalDataList.size()) {
                mAdViewPositionMap.put(mAdViewList.get(i), adPosition);
                mAdapter.addADViewToPosition(adPosition, mAdViewList.get(i));
                // Each step counts from nextAdPosition, leaving ITEMS_PER_AD rows between ads,
                // with the ad itself taking the extra slot.
                adPosition = nextAdPosition + ITEMS_PER_AD + 1;
                nextAdPosition = adPosition;
            }

        }
        loadNextAD();


    }

    private void initNativeExpressAD() {


        // Only the height is passed to the loader; the width is always full width, and ad_width is
        // used only for the container height.
        ADSize size = new ADSize(ADSize.FULL_WIDTH, ad_height);
        mADManager = new NativeExpressAD(mContext, size, "YOUR_GDT_APP_ID", adPostId, this);
        // Video ads use autoplay policy 0 and start muted.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build();
        mADManager.setVideoOption(videoOption);


    }

    private void loadNextAD() {
        // If nextAdPosition is still inside the list, the coming batch is placed by onADLoaded; if
        // not, it is held until addData brings enough rows and calls addAD.
        adIsPlacing = false;

        mAdViewList.clear();
        adIsRendered = true;

        if (nextAdPosition < mNormalDataList.size()) {
            adIsRendered = false;
        }
        mADManager.loadAD(adsPerLoad);
    }


    @Override
    public void addData(List<T> data) {
        // An empty page changes nothing and avoids the ad request that addAD would make.
        if (data.size() == 0) return;
        List<T> list = getAllItem();
        int size = list.size();
        list.addAll(data);
        mNormalDataList = getAllItem();   //保存接口数据

        addAD();

        // The count is taken after addAD, so the inserted range includes any ads just placed among
        // the new rows.
        notifyItemRangeInserted(size, mNormalDataList.size() - size);

    }

    @Override
    public void setData(List<T> data) {
        setData(data, 0);
    }


    public void setData(List<T> data, int startPosition) {

        // startPosition moves the first ad along, e.g. startPosition 2 puts it at index 3.
        nextAdPosition = INIT_FIRST_AD_POSITION + startPosition;
        // One ad is requested for every ITEMS_PER_AD new items, e.g. 10 items gives 5 and a single
        // item gives 0.
        adsPerLoad = data.size() / ITEMS_PER_AD;


        List<T> list = getAllItem();
        if (!list.isEmpty()) {
            list.clear();
            // Ad views from the previous data set are destroyed before the list is replaced, and a
            // held batch is dropped so that addAD does not place destroyed views.
            onDestroy();
            mAdViewList.clear();
        }
        super.setData(data);

        mNormalDataList = getAllItem();
        addAD();

    }


    /**
     * 添加广告进去mAllData，position必须小于mNormalDataList.size();
     *
     * @param position
     * @param view
     */
    public void addADViewToPosition(int position, NativeExpressADView view) {
        List<T> list = getAllItem();
        // An index equal to the size is refused, so an ad never goes at the very end of the list.
        if (position < 0 || position >= list.size()) return;
        if (view != null) {
            getAllItem().add(position, (T) view);
            mNormalDataList = getAllItem();
        }
    }


    @Override
    public int getItemViewType(int position) {
        List<T> list = getAllItem();
        if (list == null || list.isEmpty()) {
            return super.getItemViewType(position);
        }
        if (position < 0) {
            return super.getItemViewType(position);
        }
        if (position >= list.size()) {
            return super.getItemViewType(position);
        }
        // Ad rows are told apart only by the runtime type of the stored item.
        if (mAdapter.getItem(position) instanceof NativeExpressADView) {
            return TYPE_AD;
        } else {
            return super.getItemViewType(position);
        }
    }


    @Override
    public RecyclerHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType != TYPE_AD) {
            return super.onCreateViewHolder(parent, viewType);
        } else {

            // Inflated without a parent, so the root layout params from the XML are not applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(adLayoutId, null);

            return new RecyclerHolder(view);
        }


    }


    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        int type = getItemViewType(position);
        if (TYPE_AD == type) {
            final NativeExpressADView ad = (NativeExpressADView) mAdapter.getItem(position);
            // Re-recorded on each bind because inserts and removals shift ads after they are
            // placed.
            mAdViewPositionMap.put(ad, position); // 广告在列表中的位置定位(从0开始)
            ViewGroup container = (ViewGroup) holder.getViewWithSize(R.id.express_ad_container, ViewGroup.LayoutParams.MATCH_PARENT, AdLayoutMap.getAdHeightByRatio(adPostId, ad_width, ad_height));

            if (container != null) {
                // If this container already shows this ad, the bind stops here without rendering
                // again.
                if ((container.getChildCount() > 0 && container.getChildAt(0) == ad)) {
                    return;
                }

                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }

                // A view can have only one parent, so the ad is taken out of any container it was
                // left in by a recycled holder before it is added here.
                if (ad.getParent() != null) {
                    ((ViewGroup) ad.getParent()).removeView(ad);
                }
                container.addView(ad);

                ad.render();

                onAdBindViewHolder(holder, position);
            }

        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    protected abstract void onAdBindViewHolder(RecyclerHolder holder, int position);

    /**
     * 广告曝光回调
     *
     * @param ad
     */
    @Override
    public void onADExposure(NativeExpressADView ad) {
        Log.i(TAG, "onADExposure: " + ad.toString());
    }

    @Override
    public void onADClicked(NativeExpressADView ad) {
        Log.i(TAG, "onADClicked: " + ad.toString());
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView ad) {
        Log.i(TAG, "onADOpenOverlay: " + ad.toString());
    }

    @Override
    public void onADLeftApplication(NativeExpressADView ad) {
        Log.i(TAG, "onADLeftApplication: " + ad.toString());
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView ad) {
        Log.i(TAG, "onADCloseOverlay");
    }

    /**
     * 广告关闭后的回调
     *
     * @param ad
     */
    @Override
    public void onADClosed(NativeExpressADView ad) {
        Log.i(TAG, "onADClosed: " + ad.toString());
        if (mAdapter != null) {
            // The index stored at the ad's last bind or placement decides which row is removed.
            int removeIndex = mAdViewPositionMap.get(ad);
            mAdapter.removeADView(removeIndex, ad);
        }

    }


    /**
     * 广告加载回调
     *
     * @param adList
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        mAdViewList = adList;
        // A held batch stays in mAdViewList for addAD to place when more data arrives.
        if (adIsRendered) {
            adIsRendered = false;
            return;
        }

        if (adIsPlacing)
            return;
        adIsPlacing = true;

        int adPosition = nextAdPosition;
        for (int i = 0; i < mAdViewList.size(); i++) {
            //只添加列表原有数据中的位置
            if (adPosition < mNormalDataList.size()) {
                mAdViewPositionMap.put(mAdViewList.get(i), adPosition);
                mAdapter.addADViewToPosition(adPosition, mAdViewList.get(i));
                // Unlike addAD, each insertion is reported here, since no addData call follows to
                // cover it.
                mAdapter.notifyItemInserted(adPosition);
                adPosition = nextAdPosition + ITEMS_PER_AD + 1;
                nextAdPosition = adPosition;
            }
        }

        loadNextAD();

    }

    @Override
    public void onNoAD(AdError error) {
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg()));

    }

    @Override
    public void onRenderSuccess(NativeExpressADView ad) {
        Log.i(TAG, "onRenderSuccess: " + ad.toString());

    }

    @Override
    public void onRenderFail(NativeExpressADView ad) {
        Log.i(TAG, "onRenderFail: " + ad.toString());
    }


    /**
     * Each call builds a new loader with the given size and requests adsPerLoad ads straight away.
     */
    public void setAdSize(int ad_width, int ad_height) {
        // Each call builds a new loader with the given size and sends a request for adsPerLoad ads
        // straight away.
        this.ad_width = ad_width;
        this.ad_height = ad_height;
        initNativeExpressAD();

        mADManager.loadAD(adsPerLoad);
    }


    /**
     * 删除列表中的广告
     */
    public void removeADView(int position, NativeExpressADView ad) {
        List<T> list = getAllItem();
        // Removes the row and then asks for the rows to be rebound, which refreshes the indexes
        // held in mAdViewPositionMap for ads after it.
        list.remove(position);
        mAdapter.notifyItemRemoved(position);
        mAdapter.notifyItemRangeChanged(0, list.size() - 1);


    }

    /**
     * Destroys the waiting batch and every ad in mAdViewPositionMap; setData calls this when it
     * replaces a list that was not empty.
     */
    public void onDestroy() {
        if (mAdViewList != null) {
            for (NativeExpressADView view : mAdViewList) {
                view.destroy();
            }
            for (NativeExpressADView view : mAdViewPositionMap.keySet()) {
                if (view != null) {
                    view.destroy();
                }
            }
        }
    }

    public class NormalItem {
        private String title;

        public NormalItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}
