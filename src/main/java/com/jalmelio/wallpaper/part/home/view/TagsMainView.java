/*
 * Shows a two-pane tag browser: a list of tags and a list of sub-tag items loaded page by page
 * from URLs through TagsModel. After inflation, onFinishInflate wires both RecyclerViews and the
 * pull-to-refresh layout. setUrl, parent event 0, a refresh or a tag click then call onInit, which
 * fetches the current URL, replaces both adapters' data and records the next-page URL. Scrolling
 * near the end calls onLoadMore, which appends pages from mNextUrl. Both fetch paths share the
 * isLoading flag and the single requestDisposable, so one request runs at a time.
 */
package com.jalmelio.wallpaper.part.home.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.net.api.ApiException;
import com.jalmelio.wallpaper.common.recycle.RecyclerViewClickListener;
import com.jalmelio.wallpaper.common.swipe.RefreshLayout;
import com.jalmelio.wallpaper.part.home.adapter.SubTagsContainerAdapter;
import com.jalmelio.wallpaper.part.home.adapter.TagsContainerAdapter;
import com.jalmelio.wallpaper.part.home.model.TagsModel;
import com.jalmelio.wallpaper.part.home.model.TagsModelImpl;
import com.jalmelio.wallpaper.part.home.pojo.TagsPOJO;
import com.jalmelio.wallpaper.part.state.AppState;
import com.jalmelio.wallpaper.part.state.TagSelectionState;
import com.tencent.stat.StatService;
import com.prisanex.generalrefreshview.load.LoadContracts;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Properties;

public class TagsMainView extends LinearLayout
    implements RefreshLayout.OnRefreshListener, LoadContracts.ChildView {
  private static final String TAG = TagsMainView.class.getSimpleName();

  private Context mContext;
  /**
   * Receives onEvent(1) after a successful load and onEvent(2, "noload") after a failed
   * non-refresh load, so setOnChildViewListener must set it before any onInit result arrives.
   */
  private LoadContracts.EventListener mParentView;

  private RefreshLayout mRefreshLayout;
  private RecyclerView mTagsContainerView;
  private RecyclerView mSubTagsContainerView;
  private LinearLayout mEmptyView;
  private LinearLayoutManager mSubTagsLayoutManager;

  private TagsContainerAdapter mTagsAdapter;
  private SubTagsContainerAdapter mSubTagsAdapter;

  private TagsModel mTagsModel;
  private Disposable requestDisposable = null;

  /**
   * mCategoryUrl is the URL from setUrl and the fallback for initCategory; mCurrentSubTagUrl is
   * what onInit fetches and tag clicks switch; mNextUrl is the page onLoadMore fetches, where null
   * or empty means there is none.
   */
  private String mCategoryUrl;
  private String mCurrentSubTagUrl;
  private String mNextUrl;

  private boolean isLoading = false;
  /**
   * Index of the selected tag in mTagsAdapter; update uses it to check the selection still exists
   * and moves it down when a subscribed tag is removed.
   */
  private int mPosition = 0;

  public TagsMainView(Context context) {
    this(context, null);
  }

  public TagsMainView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mTagsModel = TagsModelImpl.create();
  }

  /**
   * A count of 0 or below swaps the sub-tag list for the empty view. Nothing happens until
   * initSubTagsContainerView has found both views.
   */
  private void handleEmptyView(int count) {
    if (mEmptyView != null && mSubTagsContainerView != null) {
      if (count > 0) {
        mEmptyView.setVisibility(GONE);
        mSubTagsContainerView.setVisibility(View.VISIBLE);
      } else {
        mEmptyView.setVisibility(View.VISIBLE);
        mSubTagsContainerView.setVisibility(GONE);
      }
    }
  }

  /**
   * Returns to the category URL with the first tag selected and reloads through the non-refresh
   * path, so a failure is reported to the parent.
   */
  private void initCategory() {
    mCurrentSubTagUrl = mCategoryUrl;
    mTagsAdapter.setSelectedPosition(0);
    onInit(false);
  }

  /** 添加刷新事件 */
  private void initPageEvent() {
    mRefreshLayout = findViewById(R.id.refreshLayout);
    mRefreshLayout.setOnRefreshListener(this);
  }

  /** 初始化下标签内容列表 */
  private void initSubTagsContainerView() {
    mSubTagsContainerView = findViewById(R.id.subTagsContainer);
    mSubTagsAdapter = new SubTagsContainerAdapter(mContext);
    mSubTagsLayoutManager = new LinearLayoutManager(mContext);
    mSubTagsContainerView.setAdapter(mSubTagsAdapter);
    mSubTagsContainerView.setLayoutManager(mSubTagsLayoutManager);
    mSubTagsContainerView.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // isLoading stops load-more calls while a page or a (re)load is pending. Upward scrolls
            // (dy < 0) never page.
            if (isLoading) {
              return;
            }
            if (dy < 0) {
              return;
            }
            int lastVisibleItem = mSubTagsLayoutManager.findLastVisibleItemPosition();
            int itemCount = mSubTagsLayoutManager.getItemCount();
            // Pages when the last visible item is within three of the end: with 20 items, reaching
            // position 17 calls onLoadMore.
            if (lastVisibleItem >= itemCount - 3) {
              onLoadMore();
            }
          }
        });

    mEmptyView = findViewById(R.id.tm_empty_view);
  }

  /** 初始化标签内容列表 */
  private void initTagsContainerView() {
    mTagsContainerView = findViewById(R.id.tagsContainer);
    mTagsAdapter = new TagsContainerAdapter(mContext);
    mTagsContainerView.setAdapter(mTagsAdapter);
    mTagsContainerView.setLayoutManager(new LinearLayoutManager(mContext));

    mTagsContainerView.addOnItemTouchListener(
        new RecyclerViewClickListener(
            mContext,
            mTagsContainerView,
            new RecyclerViewClickListener.OnItemClickListener() {
              @Override
              public boolean onItemClick(View v, int position) {
                // The clicked tag is logged and sent as a custom key-value event with level 1, its
                // name and its position.
                TagsPOJO.Tags item = mTagsAdapter.getItemData(position);
                Log.i("wxq", "tag---name" + item.name + "---position" + position);

                Properties properties = new Properties();
                properties.setProperty("level", "1");
                properties.setProperty("tag", item.name);
                properties.setProperty("position", String.valueOf(position));
                StatService.trackCustomKVEvent(mContext, "main_catedatag_item_click", properties);

                // 更新子标签内容列表
                mSubTagsAdapter.setParentTag(item.name, position);
                mPosition = position;

                // 改变标签选中样式
                mTagsAdapter.setSelectedPosition(position);

                // Only a tag with a URL resets the sub-tag list and reloads; a tag without one
                // changes just the selection and the parent tag name.
                mCurrentSubTagUrl = mTagsAdapter.getItemData(position).url;
                if (!TextUtils.isEmpty(mCurrentSubTagUrl)) {
                  mSubTagsAdapter.initData();
                  // Clearing mNextUrl stops a scroll from appending pages of the previous tag
                  // before the new response sets a next URL.
                  mNextUrl = null;
                  onInit(false);
                }

                return true;
              }

              @Override
              public void onItemLongClick(View v, int position) {}
            }));
  }

  /**
   * Last response that carried a tag list, set only by onInit; both map functions return its tags
   * as the value their observers check.
   */
  TagsPOJO lastTagsPojo;

  /** 初始化标签信息 */
  private void onInit(final boolean isRefresh) {
    // The flag is raised and any earlier fetch is disposed first, so a reload replaces an
    // in-flight page or load instead of running beside it.
    isLoading = true;
    cancelRequest();
    mTagsModel
        .fetchTags(mCurrentSubTagUrl)
        .map(
            new Function<TagsPOJO, ArrayList<TagsPOJO.Tags>>() {
              @Override
              public ArrayList<TagsPOJO.Tags> apply(TagsPOJO pojo) {
                // Tags are replaced only when the response carries them. lastTagsPojo keeps the last
                // non-null tag list so onNext still gets one for responses without tags.
                if (pojo.tags != null) {
                  mTagsAdapter.setData(pojo.tags);
                }
                // Sub-tag items are replaced, not appended, and the list jumps to the top. The
                // footer and mNextUrl are set only when meta.next is non-empty, so otherwise
                // mNextUrl keeps its previous value.
                mSubTagsAdapter.setData(pojo.list);
                mSubTagsContainerView.scrollToPosition(0);
                if (!TextUtils.isEmpty(pojo.meta.next)) {
                  mSubTagsAdapter.setFooterEnable(true);
                  mNextUrl = pojo.meta.next;
                }

                handleEmptyView(mSubTagsAdapter.getItemCount());

                if (pojo.tags != null) {
                  TagsMainView.this.lastTagsPojo = pojo;
                }
                return TagsMainView.this.lastTagsPojo.tags;
              }
            })
        .subscribe(
            new Observer<ArrayList<TagsPOJO.Tags>>() {
              @Override
              public void onSubscribe(Disposable d) {
                requestDisposable = d;
              }

              @Override
              public void onError(Throwable e) {
                isLoading = false;
                // A refresh shows the ApiException message on the refresh layout for 1000 ms.
                // Other loads report event 2 with "noload" to the parent instead.
                if (isRefresh) {
                  ApiException exception = new ApiException(e, getContext());
                  mRefreshLayout.setMessage(false, exception.getMessage(), 1000);
                } else {
                  mParentView.onEvent(2, "noload");
                }
              }

              @Override
              public void onNext(ArrayList<TagsPOJO.Tags> tagModels) {
                // A missing or empty tag list counts as a failure and goes through onError with a
                // null cause.
                if (tagModels == null || tagModels.isEmpty()) {
                  onError(null);
                } else {
                  // Success reports event 1 to the parent and shows the success text for 1000 ms,
                  // whether or not this load was a refresh.
                  mParentView.onEvent(1);
                  mRefreshLayout.setMessage(false, "刷新成功", 1000);
                }
              }

              @Override
              public void onComplete() {
                // isLoading is cleared here or on an error, so scroll paging resumes once the load
                // ends.
                isLoading = false;
              }
            });
  }

  private void setSelectedPosition() {}

  /** 加载更多 */
  private void onLoadMore() {
    // Set before the URL check. With no next page, the scroll listener stays idle until an onInit
    // ends.
    isLoading = true;
    if (mNextUrl == null || TextUtils.isEmpty(mNextUrl)) {
      mSubTagsAdapter.setFooterEnable(false);
      return;
    }

    cancelRequest();
    mTagsModel
        .fetchTags(mNextUrl)
        .map(
            new Function<TagsPOJO, ArrayList<TagsPOJO.Tags>>() {
              @Override
              public ArrayList<TagsPOJO.Tags> apply(TagsPOJO pojo) {
                // Unlike onInit, mNextUrl is overwritten even when meta.next is empty. The last
                // page therefore turns later calls into the early return above.
                mNextUrl = pojo.meta.next;
                // Items are appended to the list already shown rather than replacing it.
                mSubTagsAdapter.addListData(pojo.list);

                handleEmptyView(mSubTagsAdapter.getItemCount());
                if (pojo.tags == null) {}
                return lastTagsPojo.tags;
              }
            })
        .subscribe(
            new Observer<ArrayList<TagsPOJO.Tags>>() {
              @Override
              public void onSubscribe(Disposable d) {
                requestDisposable = d;
              }

              @Override
              public void onError(Throwable e) {
                // A failed page hides the footer and frees the scroll listener. mNextUrl stays
                // unchanged when the fetch itself failed, so scrolling again retries the same
                // page.
                mSubTagsAdapter.setFooterEnable(false);
                isLoading = false;
              }

              @Override
              public void onNext(ArrayList<TagsPOJO.Tags> tagModels) {
                if (tagModels == null || tagModels.isEmpty()) {
                  onError(null);
                }
              }

              @Override
              public void onComplete() {
                isLoading = false;
              }
            });
  }

  /**
   * Both fetches store into requestDisposable, so starting either one cancels the other.
   */
  public void cancelRequest() {
    if (requestDisposable != null && !requestDisposable.isDisposed()) {
      requestDisposable.dispose();
    }
  }

  @Override
  protected void onFinishInflate() {
    // The views and adapters are looked up here, once the layout's children exist. setUrl and the
    // other load paths use them, so they must run after inflation.
    super.onFinishInflate();

    initTagsContainerView();
    initSubTagsContainerView();
    initPageEvent();
  }

  /** 子标签刷新 */
  @Override
  public void onRefresh() {
    onInit(true);
  }

  @Override
  public void onParentEvent(int event) {
    // Event 0 from the parent container starts a non-refresh load of the current URL, so a failure
    // is reported back to the parent.
    if (event == 0) {
      onInit(false);
    }
  }

  @Override
  public void setOnChildViewListener(LoadContracts.EventListener onParentViewListener) {
    this.mParentView = onParentViewListener;
  }

  public void setUrl(String url) {
    // The current URL is reset to the category, so a previously selected tag's URL is dropped
    // before the load starts at once.
    this.mCategoryUrl = url;
    mCurrentSubTagUrl = mCategoryUrl;
    onInit(false);
  }

  public void update(Observable observable, Object data) {
    // Applies a change from the shared AppState tag selection, with its position read as the
    // change type. The first matching branch wins, so a selected tag that no longer exists falls
    // back to the category whatever the type.
    TagSelectionState tagState = AppState.getInstance().getTagState();
    TagsPOJO.SubTags subTags = tagState.subTags;
    int type = tagState.position;
    if (mPosition >= 0 && mTagsAdapter.getItemData(mPosition) == null) {
      initCategory(); // 之前选中的Url失效
    } else if (type == 3) { // 删除订阅标签
      mTagsAdapter.removeSubscribeTag();
      // The selection moves up one but never below 0: selection 3 becomes 2, and selection 0 stays
      // 0.
      if (mPosition > 0) {
        mPosition--;
      }
      mTagsAdapter.setSelectedPosition(mPosition);
    } else if (type == 4) { // 添加订阅标签
      if (!mTagsAdapter.addSubscribeData()) {}
      setSelectedPosition();
    } else if (type == 2) {
      // 不做处理
    } else if (type == -1) { // 修改订阅标签
      if (mTagsAdapter.addSubscribeData()) {
        setSelectedPosition();
      }
      // Type -1 reloads the sub-tag data from the subscription list and rechecks the empty view.
      mSubTagsAdapter.notifyData(subTags.subscribe);
      handleEmptyView(mSubTagsAdapter.getItemCount());
    } else {
      // Any remaining type rechecks the empty view, and type 1 first reloads the sub-tag data from
      // the subscription list.
      if (type == 1) {
        mSubTagsAdapter.notifyData(subTags.subscribe);
      }

      handleEmptyView(mSubTagsAdapter.getItemCount());
    }
  }
}
