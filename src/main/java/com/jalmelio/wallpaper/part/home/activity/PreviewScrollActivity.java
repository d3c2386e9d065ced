/*
 * Shows full-screen video previews one page at a time in a vertical pager, with ad pages mixed in,
 * and lets the user download, share, browse tags of, and set the sound of the video in view.
 * onCreate reads the starting video and list URL from the intent, builds the adapter, configures
 * the pager, then asks VideoListPresenter for the first page. onInitSuccess places the opened
 * video in that list, and later pages arrive through onLoadMore and onLoadSuccess. currentVideo,
 * downloadButton and videoLayout track the page in view: handleItemView sets them when a page
 * attaches first or the pager settles, and onClick, onPreviewEvent and the lifecycle methods act
 * on them. initAdapter must run before initViewPager, because the pager's listeners use the
 * adapter and the shared shake animation.
 */
package com.jalmelio.wallpaper.part.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.jalmelio.share.ShareChecker;
import com.jalmelio.share.pojo.SharePOJO;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.base.BaseSwipeActivity;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.display.WallpaperHelper;
import com.jalmelio.wallpaper.livepaper.LivePaperManager;
import com.jalmelio.wallpaper.part.home.adapter.adAdapter;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.fragment.IMainVideoView;
import com.jalmelio.wallpaper.part.home.model.DetailModel;
import com.jalmelio.wallpaper.part.home.model.DetailModelImpl;
import com.jalmelio.wallpaper.part.home.presenter.VideoListPresenter;
import com.jalmelio.wallpaper.part.home.pojo.DetailPOJO;
import com.jalmelio.wallpaper.part.home.view.MXDialog;
import com.jalmelio.wallpaper.part.preview.adapter.FlowTagAdapter;
import com.jalmelio.wallpaper.part.preview.activity.PreviewCallback;
import com.jalmelio.wallpaper.part.preview.presenter.PreviewPresenter;
import com.jalmelio.wallpaper.part.preview.util.WallpaperActions;
import com.jalmelio.wallpaper.part.preview.widget.DownloadProgressButtonPreview;
import com.jalmelio.wallpaper.part.preview.widget.ShareDialog;
import com.jalmelio.wallpaper.part.preview.widget.VideoPreviewHost;
import com.jalmelio.wallpaper.part.search.activity.SearchActivity;
import com.jalmelio.wallpaper.part.search.view.FlowTagLayout;
import com.jalmelio.wallpaper.part.share.ShareActivity;
import com.jalmelio.wallpaper.setting.file.FileUtils;
import com.jalmelio.wallpaper.util.Logger;
import com.jalmelio.wallpaper.util.MarketUtil;
import com.jalmelio.wallpaper.util.ToastUtil;
import com.tencent.stat.StatService;
import com.prisanex.generalrefreshview.adapter.LoadMoreHelper;
import com.prisanex.generalrefreshview.adapter.LoadMoreView;
import com.prisanex.generalrefreshview.adapter.RecyclerHolder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public class PreviewScrollActivity extends BaseSwipeActivity implements View.OnClickListener, IMainVideoView<VideoBean>, PreviewCallback, LoadMoreHelper.LoadMoreListener {
    /**
     * Static, so it is shared by every instance; readIntent sets it on each creation before
     * onCreate passes it to loadFirstPage.
     */
    private static String listUrl;
    /**
     * Preference key read by isVoiceOn, which treats a missing value as sound on.
     */
    private static String voiceOpenKey = "open_voice";
    /**
     * Shown in voice_title for sound on and sound off; the line break in each label splits it over
     * two lines.
     */
    private static String voiceOnLabel = "桌面声音\n已开启";
    private static String voiceOffLabel = "桌面声音\n已关闭";
    /**
     * One instance, built in initShakeAnimation, shared by every page's "more" hint;
     * animateMoreButton restarts it on whichever hint is shown.
     */
    private TranslateAnimation shakeAnimation;
    private DetailModel detailModel;
    /**
     * Holds only the most recently started detail request; older requests stay reachable through
     * their tag layouts.
     */
    private Disposable subscription = null;
    private Boolean requesting = false;
    private Boolean isLivePaperService = false;
    /**
     * Load-more lead. With 10 items, reaching position 7 gives 7 + 1 == 10 - 2, which starts the
     * next page.
     */
    private int preloadOffset = 2;
    /**
     * The video of the page in view: first the intent's parcel from readIntent, then whatever
     * handleItemView reads from a page's tag.
     */
    private VideoBean currentVideo = new VideoBean();
    private Boolean firstBind = true;
    private SimpleDateFormat timeFormat;
    /**
     * Normally the current page's button, but bindItem swaps it out briefly while a page binds, so
     * onPreviewEvent reaches the page being bound.
     */
    private DownloadProgressButtonPreview downloadButton;
    /**
     * Null until the first video page is handled; the attach listener uses that null to start the
     * first page it sees.
     */
    private VideoPreviewHost videoLayout;
    private ImageView shareView;
    private PreviewPresenter previewPresenter;
    private ShareDialog shareDialog;
    private AudioManager audioManager;
    private int currentVolume;
    private int maxVolume;
    private int screenWidth;
    private int screenHeight;
    /**
     * Built on the first onPreviewClosed and shown again on later calls.
     */
    private AlertDialog exitDialog;
    private VideoListPresenter videoLoader;
    private adAdapter adapter;
    private View.OnClickListener clickLogger = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.logInfo("wxq", "----preive click");
        }
    };

    /**
     * Finishes and relaunches with the new intent rather than reusing this instance, so onCreate
     * and readIntent run again with the new video.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        finish();
        startActivity(intent);
    }

    protected RecyclerViewPager viewPager;

    /**
     * Sets up a vertical pager that moves one page per fling. Its listeners do four jobs: preload
     * more items, start the page in view, stop pages that leave, and scale pages by their distance
     * from the center.
     */
    protected void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        viewPager.setSinglePageFling(true);
        final String from = getIntent().getStringExtra("from");
        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        viewPager.setTriggerOffset(0.15f);
        viewPager.setFlingFactor(0.25f);
        viewPager.setLayoutManager(layout);
        viewPager.setHasFixedSize(true);
        viewPager.setLongClickable(true);
        viewPager.a(new RecyclerView.OnChildAttachStateChangeListener() {
            // Overwritten from the pager's current position on each attach, so it carries nothing
            // between calls.
            private int lastPosition = 0;

            @Override
            public void onChildViewAttachedToWindow(View view) {
                RecyclerHolder holder = (RecyclerHolder) viewPager.a(view);
                lastPosition = viewPager.getCurrentPosition();
                lastPosition++;
                // The second condition makes every attach trigger a load while the list holds two
                // items or fewer.
                if (lastPosition == adapter.getListItemCount() - preloadOffset || adapter.getListItemCount() <= preloadOffset) {
                    Logger.logInfo("wxq", "moreLoad---2");
                    // The load is posted with a 200 ms delay instead of running inside the attach
                    // callback, which fires during the pager's layout.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onLoadMore();
                        }
                    }, 200);
                }
                int itemType = holder.getItemViewType();
                // 1001 is the ad item type
                if (itemType != adAdapter.TYPE_AD) {
                    // Only the first video page to attach is started here; after that, a page
                    // starts when scrolling settles.
                    if (videoLayout == null) {
                        handleItemView(view);
                    }
                    final int itemPos = holder.getAdapterPosition();
                    // Logs the page position and opens a timed event; the detach listener closes
                    // it with the matching end event.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Properties p = new Properties();
                            p.setProperty("position", "" + itemPos);
                            p.setProperty("from", from);
                            StatService.trackCustomKVEvent(PreviewScrollActivity.this, "preview_detail_scroll", p);
                            p = new Properties();
                            p.setProperty("from", from);
                            StatService.trackCustomBeginKVEvent(PreviewScrollActivity.this, "preview_detail_time_len", p);
                        }
                    }, 10);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(final View view) {
                // After 10 ms, for video pages only: stops the leaving page's playback if it is
                // playing, stops its download, and ends its timed event. Ad pages are skipped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerHolder holder = (RecyclerHolder) viewPager.a(view);
                        int itemType = holder.getItemViewType();
                        if (itemType != adAdapter.TYPE_AD) {
                            VideoPreviewHost videoHost = (VideoPreviewHost) holder.getView(R.id.video_layout);
                            DownloadProgressButtonPreview downloadButton = (DownloadProgressButtonPreview) holder.getView(R.id.btn_download);
                            if (videoHost.isPlaying()) {
                                videoHost.onDestroy();
                            }
                            downloadButton.stopDownloading();
                            Properties p = new Properties();
                            p.setProperty("from", from);
                            StatService.trackCustomEndKVEvent(PreviewScrollActivity.this, "preview_detail_time_len", p);

                        }
                    }
                }, 10);
            }
        });
        viewPager.a(new RecyclerView.OnScrollListener() {

            // Shrinks the pages slightly as they move away from the center.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int childCount = viewPager.getChildCount();
                float factor = 1.0f;
                // deltaY is half the gap between the pager's width and the first child's width;
                // for full-width pages it is 0.
                int pageWidth = viewPager.getChildAt(0).getWidth();
                int deltaY = (viewPager.getWidth() - pageWidth) / 2;
                for (int i = 0; i < childCount; i++) {
                    View childView = recyclerView.getChildAt(i);
                    if (childView.getTop() <= deltaY) {
                        if (childView.getTop() >= deltaY - childView.getHeight()) {
                            // Pages above the offset shrink as they leave the top. With deltaY 0,
                            // a 1920 px page with its top at -960 gets factor 0.5 and scale 0.95;
                            // a page wholly above gets 0.9.
                            factor = ((float) (deltaY - childView.getTop()) * 1.0f) / ((float) childView.getHeight());
                        } else {
                            factor = 1.0f;
                        }
                        childView.setScaleX(1 - factor * 0.1f);
                        childView.setScaleY(1 - factor * 0.1f);
                    } else {
                        if (childView.getTop() > recyclerView.getHeight() - deltaY) {
                            factor = 0.0f;
                        } else {
                            // Pages below grow as they come into view. A 1920 px page with its top
                            // at 960 in a 1920 px pager gets factor 0.5 and scale 0.95; one whose
                            // top is past the bottom stays at 0.9.
                            factor = ((float) (recyclerView.getHeight() - deltaY - childView.getTop()) * 1.0f) / ((float) childView.getHeight());
                        }
                        childView.setScaleX(factor * 0.1f + 0.9f);
                        childView.setScaleY(factor * 0.1f + 0.9f);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.logInfo("wxq", " -- stateChanged " + newState + "--- " + viewPager.getCurrentPosition());

                // Once the pager settles, the child at the current adapter position becomes the
                // page in view and starts playing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int childCount = viewPager.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childView = recyclerView.getChildAt(i);
                        int itemPosition = recyclerView.getChildAdapterPosition(childView);
                        if (viewPager.getCurrentPosition() == itemPosition) {
                            handleItemView(childView);


                        }
                    }
                }

            }
        });
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Sets the neighbours' height scale to 0.9 before any scroll, so they look shrunk
                // at rest. With fewer than three children, index 1 is taken as the neighbour; with
                // three, indexes 0 and 2 are.
                if (viewPager.getChildCount() < 3) {
                    if (viewPager.getChildAt(1) != null) {
                        viewPager.getChildAt(1).setScaleY(0.9f);
                    }
                } else {
                    if (viewPager.getChildAt(0) != null) {
                        viewPager.getChildAt(0).setScaleY(0.9f);
                    }
                    if (viewPager.getChildAt(2) != null) {
                        viewPager.getChildAt(2).setScaleY(0.9f);
                    }
                }

            }
        });

        viewPager.a(new RecyclerViewPager.a() {
            @Override
            public void a(int oldPos, int newPos) {
                Logger.logInfo("wxq", oldPos + " ---- " + newPos);
            }
        });


    }

    /**
     * Makes a page current. It restarts the hint animation, then, for video pages, takes
     * currentVideo from the tag bindItem put on video_layout, stores the page's button and host,
     * and starts playback if the page is not already playing.
     */
    private void handleItemView(View view) {
        if (view != null) {
            RecyclerHolder holder = (RecyclerHolder) viewPager.a(view);
            RelativeLayout more = (RelativeLayout) holder.getView(R.id.preview_more);
            animateMoreButton(more);
            int itemType = holder.getItemViewType();
            if (itemType != adAdapter.TYPE_AD) {
                currentVideo = (VideoBean) holder.getView(R.id.video_layout).getTag();
                if (holder != null) {
                    downloadButton = (DownloadProgressButtonPreview) holder.getView(R.id.btn_download);
                    videoLayout = (VideoPreviewHost) holder.getView(R.id.video_layout);
                    if (videoLayout != null && !videoLayout.isPlaying()) {
                        ImageView startBtn = (ImageView) holder.getView(R.id.control_image);
                        // Starts playback by clicking the page's own play control, so that
                        // control's click handler runs just as on a user tap.
                        startBtn.performClick();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                applyVolume();
                            }
                        }, 200l);
                    }
                }
            }
        }
    }

    /**
     * Only a visible hint moves. The shared animation moves it between -20 and +20 px vertically,
     * 500 ms each way, reversing without end.
     */
    private void animateMoreButton(RelativeLayout more) {
        if (more != null && more.getVisibility() == View.VISIBLE) {
            // Resets the shared animation and clears the view first, so the restart begins from
            // the first frame on this view.
            shakeAnimation.reset();
            more.clearAnimation();
            more.setAnimation(shakeAnimation);
            shakeAnimation.start();
        }
    }

    /**
     * Fetches detail for one item and shows at most three of its tags. A page bound again disposes
     * its own earlier request, so a reused page gets no other item's tags; the neighbours' requests
     * go on.
     */
    private void loadDetailTags(final String apiUrl, final FlowTagLayout layout, final VideoBean video) {
        Object pending = layout.getTag(R.id.detaltags);
        if (pending instanceof Disposable) {
            ((Disposable) pending).dispose();
        }
        // The map step returns each detail unchanged.
        detailModel.fetchDetail(apiUrl).map(new Function<DetailPOJO,
                DetailPOJO>() {
            public DetailPOJO toDetail(DetailPOJO detail) {
                return detail;
            }

            @Override
            public DetailPOJO apply(DetailPOJO detail) throws Exception {
                return toDetail(detail);
            }
        }).subscribe(new Observer() {
            public void bindTags(DetailPOJO detail) {
                // Detail is stored on the video only when it has at least one tag; a detail with
                // no tags leaves mDetailPOJO unset, so sharing that item falls back to the toast.
                if (layout != null && detail != null && detail.video != null && detail.video.tags != null
                        && detail.video.tags.size() > 0) {

                    FlowTagAdapter flowTagAdapter = new FlowTagAdapter(PreviewScrollActivity.this);
                    layout.setAdapter(flowTagAdapter);
                    // Caps the list at three tags: five tags give subList(0, 3), two give both.
                    // The new ArrayList separates the adapter's list from the detail's own.
                    int tagSize = detail.video.tags.size();
                    flowTagAdapter.setTags(new ArrayList(detail.video.tags.subList(0, tagSize < 3 ? tagSize :
                            3)));
                    // Also fills in the current video's detail when this is its request and it has
                    // none; the share action in onClick reads currentVideo.mDetailPOJO, so sharing
                    // works only after its detail request has completed.
                    if (currentVideo != null && currentVideo.mDetailPOJO == null && TextUtils.equals(currentVideo.resid, video.resid)) {
                        currentVideo.mDetailPOJO = detail;
                    }
                    // The bound item is the same object handleItemView later reads from the tag,
                    // so this gives currentVideo its detail once the page becomes current.
                    video.mDetailPOJO = detail;
                    layout.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {
                        @Override
                        public void onTagClick(FlowTagLayout parent, View view, int position) {
                            Properties p = new Properties();
                            p.setProperty("type", "video");
                            StatService.trackCustomKVEvent(PreviewScrollActivity.this, "resource_detailtag_click", p);
                            Intent intent = new Intent(PreviewScrollActivity.this, SearchActivity.class);
                            intent.putExtra("from", "detailtag");
                            // Tag positions come from the first three entries of the same list, so
                            // position indexes it directly.
                            intent.putExtra("tag", detail.video.tags.get(position));
                            startActivity(intent);
                        }
                    });

                }
            }


            @Override
            public void onSubscribe(Disposable d) {
                // Kept so the page's next loadDetailTags call or cancelSubscription can dispose
                // this request.
                subscription = d;
                layout.setTag(R.id.detaltags, d);
            }

            @Override
            public void onNext(Object o) {
                bindTags((DetailPOJO) o);

            }

            // An error is dropped: no retry runs, and the item keeps no detail, so sharing it
            // shows the fallback toast.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                requesting = false;
            }
        });
    }

    private MXDialog createDialog(Context context) {
        return new MXDialog(context).adDialog();
    }

    /**
     * Gets the audio service used by applyVolume. maxVolume ends at 10, the level applyVolume
     * falls back to.
     */
    private void initAudio() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        maxVolume = 0;
        if (maxVolume <= 5) {
            maxVolume = 10;
        }
    }

    /**
     * Builds the shake animation and reads the intent before anything else; listUrl, currentVideo
     * and isLivePaperService must be set before the pages bind or the first load starts.
     */
    private void initAdapter() {
        initShakeAnimation();
        readIntent();
        detailModel = DetailModelImpl.create();
        timeFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
        videoLoader = new VideoListPresenter(this);
        videoLoader.setPageSize(1);
        previewPresenter = new PreviewPresenter(this);

        // bindItem fills a video page, convert sends each non-ad item to it, and
        // onAdBindViewHolder wires the back button on ad pages.
        adapter = new adAdapter(this, R.layout.activity_preview_item, "YOUR_AD_POSITION_ID") {
            protected void bindItem(RecyclerHolder holder, VideoBean item,
                                    int position) {
                // When the activity is opened from the live wallpaper service, video pages hide
                // their back button.
                if (isLivePaperService) {
                    holder.setVisible(R.id.back_view, false);
                } else {
                    holder.getView(R.id.back_view).setOnClickListener(PreviewScrollActivity.this);

                }
                item.iswallpaper = false;
                // handleItemView reads this tag back to learn which video a page shows.
                holder.setTag(R.id.video_layout, item);
                String title = "";
                title = item.title != null ? item.title + "" : title + "";
                // The size suffix is added only when size is positive; FileUtils.formatSize
                // produces its text.
                String sizeStr = item.size > 0 ? "   （" + FileUtils.formatSize(item.size) + "）" : "";
                title = title + sizeStr;
                // The two spans split at the title length. For a title "Sea", characters 0 to 3
                // get the name style and the rest, the size suffix, gets the size style. A null
                // title gives an empty name span, so the whole text takes the size style.
                SpannableString ss = new SpannableString(title);
                ss.setSpan(new TextAppearanceSpan(PreviewScrollActivity.this, R.style.VideoNameScrollStyle), 0, item.title != null ? item.title.length() : 0, Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextAppearanceSpan(PreviewScrollActivity.this, R.style.VideoSizeScrollStyle), item.title != null ? item.title.length() : 0, title.length(), Spannable
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setText(R.id.video_title, ss);


                VideoPreviewHost videoHost = (VideoPreviewHost) holder.getView(R.id.video_layout);
                // The bound page's button takes the field while checkLocalVideo below reports to
                // onPreviewEvent; then the current page's button, which handleItemView set, is put back.
                DownloadProgressButtonPreview currentButton = downloadButton;
                downloadButton = (DownloadProgressButtonPreview) holder.getView(R.id.btn_download);
                videoHost.setPreviewCallback(PreviewScrollActivity.this);
                videoHost.bind(PreviewScrollActivity.this, item);
                downloadButton.bindVideo(item, "detail");
                downloadButton.setOnClickListener(PreviewScrollActivity.this);
                shareView = (ImageView) (holder.getView(R.id.video_share));
                shareView.setOnClickListener(PreviewScrollActivity.this);
                // A new presenter is made for every bound page, so onBackPressed uses the one made
                // for the page bound last, which may be a neighbour of the page in view.
                previewPresenter = new PreviewPresenter(PreviewScrollActivity.this);
                previewPresenter.checkLocalVideo(PreviewScrollActivity.this, item, "detail");
                // Before any page has been handled the saved button is null, so the bound page's
                // button stays in the field.
                if (currentButton != null) {
                    downloadButton = currentButton;
                }
                // Only the first bound item shows the "more" hint
                if (firstBind) {
                    holder.getView(R.id.preview_more).setVisibility(View.VISIBLE);
                    holder.getView(R.id.preview_more).setOnClickListener(PreviewScrollActivity.this);
                    firstBind = false;
                } else {
                    // A recycled holder can still carry the first page's visible hint, so it is
                    // hidden here.
                    if (holder.getView(R.id.preview_more).getVisibility() == View.VISIBLE) {
                        holder.getView(R.id.preview_more).setVisibility(View.GONE);
                    }
                }

                // The share icon depends on the item's own share URL, while onClick shares the URL
                // from the fetched detail instead.
                if (item != null && item.share != null && item.share.url != null && item.share.url.length() > 0) {
                    shareView.setVisibility(View.VISIBLE);
                } else {
                    shareView.setVisibility(View.GONE);
                }
                FlowTagLayout tagLayout = (FlowTagLayout) holder.getView(R.id.detaltags);

                // Tags and detail are fetched only for a non-empty resid; otherwise the tag layout
                // is left alone and the item gets no detail.
                if (item != null && item.resid != null && item.resid.length() > 0) {
                    String apiUrl = "https://api.example/v3/json.php?do=Video.Detail&id=" + item.resid;
                    loadDetailTags(apiUrl, tagLayout, item);
                }
                // Live wallpaper items swap the title and tags for a sound control whose icon and
                // label follow the stored preference.
                if (item.isLivePaper) {
                    holder.getView(R.id.video_title).setVisibility(View.GONE);
                    holder.getView(R.id.preview_tags).setVisibility(View.GONE);
                    holder.getView(R.id.preview_voice).setVisibility(View.VISIBLE);

                    ImageView voiceBtn = (ImageView) holder.getView(R.id.voice_btn_id);
                    TextView voiceTitle = (TextView) holder.getView(R.id.voice_title);
                    voiceBtn.setOnClickListener(PreviewScrollActivity.this);
                    voiceBtn.setImageResource(isVoiceOn() ? R.drawable.voice_opening : R.drawable.voice_closeing);
                    voiceTitle.setText(isVoiceOn() ? voiceOnLabel : voiceOffLabel);
                } else {
                    holder.getView(R.id.video_title).setVisibility(View.VISIBLE);
                    holder.getView(R.id.preview_tags).setVisibility(View.VISIBLE);
                    holder.getView(R.id.preview_voice).setVisibility(View.GONE);
                }


            }

            @Override
            protected void convert(RecyclerHolder holder, Object item, int position) {
                // Every non-ad item is cast to VideoBean.
                VideoBean video = (VideoBean) item;
                bindItem(holder, video, position);

            }

            @Override
            protected void onAdBindViewHolder(RecyclerHolder holder, int position) {
                // Ad pages only wire the back button; unlike video pages, it is not hidden in live
                // wallpaper mode.
                holder.getView(R.id.back_view).setOnClickListener(PreviewScrollActivity.this);
            }
        };
        adapter.INIT_FIRST_AD_POSITION = 3;
        adapter.ITEMS_PER_AD = 3;
        adapter.adsPerLoad = 4;
        // Uses screenWidth, so onCreate must measure the screen before it calls initAdapter.
        adapter.setAdSize(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        adapter.setLoadMoreView(new LoadMoreView(this));
    }

    /**
     * Builds the shared animation that makes the "more" hint bob: 40 px vertically, reversing
     * every 500 ms without end.
     */
    private void initShakeAnimation() {
        shakeAnimation = new TranslateAnimation(0, 0, -20, +20);
        shakeAnimation.setDuration(500);
        shakeAnimation.setRepeatCount(Animation.INFINITE);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
    }

    /**
     * Sets live wallpaper mode only when "from" equals LIVE_PAPER_SERVICE. The isEmpty check keeps
     * equals from running on a null extra.
     */
    private void readIntent() {

        String from = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(from) && from.equals("LIVE_PAPER_SERVICE")) {
            isLivePaperService = true;
        }
        // In live wallpaper mode the video counts as local and fully downloaded.
        currentVideo = getIntent().getParcelableExtra("video");
        if (isLivePaperService) {
            currentVideo.isLocal = true;
            currentVideo.isDownFinish = true;
        }
        // Uses the video's own list URL when it is not empty, otherwise the default list from
        // LivePaperManager.
        if (currentVideo != null && currentVideo.listUrl != null && !TextUtils.isEmpty(currentVideo.listUrl)) {
            listUrl = currentVideo.listUrl;
        } else {
            listUrl = LivePaperManager.getVideoListUrl();
        }
    }

    /**
     * Sets the music stream volume with flag 0, so no volume UI appears. A current level of 5 or
     * less is raised to maxVolume: 3 becomes 10, while 8 stays 8.
     */
    private void applyVolume() {
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume <= 5) {
            currentVolume = maxVolume;
        }
        // Live wallpaper videos are muted to 0 while the sound preference is off; other videos
        // always get the level chosen above.
        if (currentVideo.isLivePaper) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, isVoiceOn() ? currentVolume : 0, 0);

        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
    }

    /**
     * Defaults to true when the preference has never been written.
     */
    private boolean isVoiceOn() {
        return AppPrefs.getInstance(this).getBoolean(voiceOpenKey, true);
    }

    /**
     * Acts on whichever button the field holds. Type 1 shows progress, 3 marks success, and 0
     * shows the size text of currentVideo; other types are ignored.
     */
    @Override
    public void onPreviewEvent(int eventType, float progress) {
        if (eventType == 1) {
            downloadButton.setProgress("下载：", progress);
        } else if (eventType == 3) {
            downloadButton.markSuccess();
        } else if (eventType == 0) {
            downloadButton.showSizeText(currentVideo);
        }
    }

    /**
     * Builds the exit dialog each time it is called and shows it after 200 ms; the ctx argument is
     * not read.
     */
    public void showExitDialog(Context ctx) {
        final MXDialog dialog = createDialog(this);

        if (dialog != null) {
            dialog.titleTV.setText("退出应用");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            // Back on key-down dismisses the dialog; the search key is consumed and every other
            // key is passed on.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dia, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dialog.dismiss();
                    }
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            dialog.okText.setText("确定");

            // Confirming dismisses the dialog and closes this activity and the others through
            // finishAll.
            dialog.okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finishAll();
                    finish();
                    BaseSwipeActivity.finishAll();
                }
            });
            dialog.cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            }, 200);

        }
    }

    /**
     * Disposes only the detail request started last, and only if it is still running.
     */
    public void cancelSubscription() {
        if (subscription != null) {
            if (!subscription.isDisposed()) {
                subscription.dispose();
                Logger.logInfo("mytest", "duration" + "=========" + "pageEventInit" + "====" + "eeee" + "==");
            }
        }
    }

    /**
     * Asks for confirmation before finishing. The builder's show both creates and shows the
     * dialog, and later calls show the same instance again.
     */
    @Override
    public void onPreviewClosed() {
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("退出会暂停下载哦!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("取消", null).show();
        } else {
            exitDialog.show();
        }

    }

    /**
     * Request code 0 shows the success toast only when the app's own wallpaper is active on
     * return; other codes do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: {
                if (WallpaperHelper.isOwnWallpaperActive(this)) {
                    WallpaperActions.showUseSuccessToast(this);
                }
                break;
            }
        }
    }

    /**
     * True during the 1.5 s window after the first back press in live wallpaper mode.
     */
    private boolean exitPending = false;

    /**
     * In normal mode, back goes to the presenter. In live wallpaper mode, it opens the exit dialog
     * when ShareChecker.check passes, and otherwise needs two presses to exit.
     */
    @Override
    public void onBackPressed() {
        if (!isLivePaperService) {
            previewPresenter.onBackPressed(this);
        } else {
            if (ShareChecker.check(PreviewScrollActivity.this)) {
                showExitDialog(PreviewScrollActivity.this);
            } else {
                // The first press sets the flag and shows a toast, and a timer clears the flag
                // after 1500 ms; a second press before then closes everything.
                if (!exitPending) {
                    exitPending = true;
                    ToastUtil.showShortToast(this, getString(R.string.click_again_exit));
                    Observable.timer(1500, TimeUnit.MILLISECONDS)
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) {
                                    exitPending = false;
                                }
                            });

                } else {
                    finishAll();
                    BaseSwipeActivity.finishAll();
                }
            }

        }
    }


    /**
     * All page buttons land here and act on the page in view, not on the page that owns the
     * clicked view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view: {
                onBackPressed();
            }
            break;
            case R.id.video_share:
            case R.id.share_now:
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                // Sharing needs the current video's preview image and a non-empty share URL in its
                // fetched detail; the share screen gets fixed texts plus these two values.
                DetailPOJO detail = currentVideo.mDetailPOJO;

                if (currentVideo.preview != null && detail != null && detail.video != null && detail
                        .video.share != null && detail.video.share.url != null && detail.video.share.url.length() > 0) {
                    SharePOJO sharePojo = new SharePOJO("桔子视频壁纸", "", "天啦撸！手机壁纸竟能如此炫酷！", currentVideo.preview, null, detail
                            .video.share.url, "false");
                    Intent shareIntent = new Intent(this, ShareActivity.class);
                    shareIntent.putExtra("SHAREPOJO", sharePojo);
                    startActivity(shareIntent);
                } else {
                    ToastUtil.showShortToast(this, "接口没给，截个屏，分享给大家吧");
                }
                break;
            // Forwards the click to the current page's button, which holds the download logic.
            case R.id.btn_download:
                downloadButton.onClick(v);
                break;
            case R.id.tuiijian_vlock:
                MarketUtil.openAppMarket(this);
                break;
            case R.id.preview_more:
                // Scrolled as a swipe does, so the next page is made current (played) when it settles.
                viewPager.smoothScrollToPosition(Math.min(viewPager.getCurrentPosition() + 1, adapter.getListItemCount()));
                break;
            // The icon is set from the inverse of the preference before setSoundEnabled runs;
            // applyVolume and the label then read isVoiceOn again after that call.
            case R.id.voice_btn_id:
                ImageView btn = (ImageView) v;
                btn.setImageResource(isVoiceOn() ? R.drawable.voice_closeing : R.drawable.voice_opening);
                downloadButton.setSoundEnabled(!isVoiceOn());
                applyVolume();
                TextView title = (TextView) (findViewById(R.id.voice_title));
                if (title != null) {
                    title.setText(isVoiceOn() ? voiceOnLabel : voiceOffLabel);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here: screen size before initAdapter, audio before any page applies volume,
     * the adapter before the pager listeners use it, and the first load last, once listUrl is
     * known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent(true);
        // The low memory category shrinks Glide's memory cache and bitmap pool for this
        // full-screen video screen.
        Glide.get(this).setMemoryCategory(MemoryCategory.LOW);
        setContentView(R.layout.activity_preview_scroll);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        screenWidth = WallpaperHelper.getScreenWidth(this);
        screenHeight = WallpaperHelper.getScreenHeight(this);
        initAudio();
        initAdapter();
        initViewPager();


        // Results come back through onInitSuccess, or through onInitError on failure.
        videoLoader.loadFirstPage(listUrl);

    }


    /**
     * Cancels list loading and frees the current page's player and button and the adapter.
     */
    @Override
    public void onDestroy() {
        videoLoader.cancel();
        // Any exception is swallowed so super.onDestroy still runs, for example when no page ever
        // set downloadButton.
        try {
            if (videoLayout != null) {
                videoLayout.onDestroy();
            }
            downloadButton.release();
            adapter.onDestroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Only the first result, arriving while the adapter is empty, sets up the adapter and
     * positions the opened video; later results are appended.
     */
    @Override
    public void onInitSuccess(ArrayList<VideoBean> data) {
        Logger.logInfo("wxq", "-----" + data.size() + " ---list " + adapter.getListItemCount());
        if (adapter.getListItemCount() <= 0) {
            boolean hasCurrent = false;
            int currentPos = -1;
            // Finds the opened video by URL. In live wallpaper mode each item's local file path is
            // compared instead, and a match is marked as a live wallpaper.
            if (currentVideo != null && !TextUtils.isEmpty(currentVideo.url)) {
                for (int i = 0; i < data.size(); i++) {
                    VideoBean video = data.get(i);
                    String videoPath = isLivePaperService ? WallpaperHelper.getVideoFilePath(video) : video.url;


                    if (video != null && !TextUtils.isEmpty(videoPath) && videoPath.equals(currentVideo.url)) {
                        currentPos = i;
                        hasCurrent = true;
                        if (isLivePaperService) {
                            video.isLivePaper = true;
                        }
                        break;
                    }
                }
                // The opened video is not in the list: put it first
                if (!hasCurrent) {
                    // When the video is inserted, currentPos stays -1, so no jump or preload
                    // happens here; the attach listener takes over.
                    data.add(0, currentVideo);
                }
            }
            Logger.logInfo("wxq", "data--" + data);

            // The size is taken after any insertion, so it includes the opened video.
            int listSize = data.size();
            adapter.setData(data);
            adapter.setOnLoadMoreListener(this);
            viewPager.setAdapter(adapter);

            // With 10 items and the match at 7, currentPos becomes 8, which is at least 10 - 2, so
            // the next page is requested.
            if (currentPos != -1) {
                viewPager.a(currentPos);
                currentPos++;
                if (currentPos >= listSize - preloadOffset) {
                    Logger.logInfo("wxq", "moreLoad---1");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onLoadMore();
                        }
                    }, 200);
                }

            }

        } else {
            adapter.addData(data);
        }
    }

    @Override
    public void onInitError() {

    }


    /**
     * Shows the loading footer and asks the presenter for the next page, which arrives in
     * onLoadSuccess or onLoadError.
     */
    @Override
    public void onLoadMore() {
        adapter.showLoadMoreLoading();
        videoLoader.loadMore();
    }

    /**
     * Appends each page, then sets the footer to its end state.
     */
    @Override
    public void onLoadSuccess(ArrayList<VideoBean> data) {
        Logger.logInfo("wxq", "----load data success" + data);
        adapter.addData(data);
        adapter.showLoadMoreEnd();
    }


    /**
     * The footer shows the error with a retry option.
     */
    @Override
    public void onLoadError(String error) {
        adapter.showLoadMoreRetry(error);
    }

    /**
     * Only the page in view is paused and resumed; other bound pages are not affected.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoLayout != null) {
            videoLayout.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoLayout != null) {
            videoLayout.onResume();
        }
    }
}
