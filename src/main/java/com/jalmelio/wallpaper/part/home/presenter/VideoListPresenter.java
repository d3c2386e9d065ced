/*
 * Loads paged video lists for an IMainVideoView through VideoModelImpl. loadFirstPage and loadMore
 * share nextUrl: each response overwrites it with meta.next, or null when meta is absent, and
 * loadMore fetches from it. Both trim the page to whole rows, tag every item with the URL it came
 * from and record that URL with LivePaperManager. Both also keep only one request alive at a time
 * through disposable.
 */
package com.jalmelio.wallpaper.part.home.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.wallpaper.livepaper.LivePaperManager;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.jalmelio.wallpaper.part.home.bean.VideoEntity;
import com.jalmelio.wallpaper.part.home.fragment.IMainVideoView;
import com.jalmelio.wallpaper.part.home.model.VideoModel;
import com.jalmelio.wallpaper.part.home.model.VideoModelImpl;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class VideoListPresenter {

    private IMainVideoView view;
    private VideoModel model;
    private String nextUrl;

    private Disposable disposable = null;
    /**
     * Items per row used by trimToPageSize. A value of 2 trims to even counts; any other value
     * trims to multiples of 3.
     */
    private int pageSize = 3;

    public VideoListPresenter(IMainVideoView view) {
        this.view = view;
        model = VideoModelImpl.create();
    }

    private void setListUrl(ArrayList<VideoBean> list, String listUrl) {
        for (VideoBean item : list) {
            if (item != null) {
                item.listUrl = listUrl;
            }
        }
    }

    // 去掉最后不满一行的条目
    private <T> void trimToPageSize(List<T> list) {
        // With 3 per row, 10 items give 10 % 3 = 1, so the last item is removed and 9 remain; with
        // 2 per row, 7 items become 6. subList(...).clear() removes items from the passed list
        // itself, so the response's list is changed in place.
        if (list == null || list.size() == 0) {
            return;
        }

        int fillCount = 0;
        if (pageSize == 2) {
            fillCount = list.size() % 2;
        } else {
            fillCount = list.size() % 3;
        }

        if (fillCount == 0) {
            return;
        }

        list.subList(list.size() - fillCount, list.size()).clear();
    }

    private void rememberListUrl(String listUrl) {
        LivePaperManager.setVideoListUrl(listUrl);


    }

    public void loadMore() {
        cancel();

        // An empty nextUrl means no further page is known: the last response had no next link, or
        // nothing has loaded yet. The view then gets onLoadError with a no-more-content message
        // and no request is made.
        if (TextUtils.isEmpty(nextUrl)) {
            view.onLoadError("没有更多内容了");
        } else {
            rememberListUrl(nextUrl);
            // currentUrl holds this request's URL, because the map step replaces nextUrl before
            // onNext tags the items.
            final String currentUrl = nextUrl;
            model.fetchVideo(nextUrl).map(new Function<VideoEntity, ArrayList<VideoBean>>() {
                @Override
                public ArrayList<VideoBean> apply(VideoEntity listEntity) {
                    nextUrl = null;
                    if (listEntity.meta != null) {
                        nextUrl = listEntity.meta.next;
                    }
                    // If the response list is null, map returns null, which RxJava 2 turns into an
                    // error, so the view gets onLoadError.
                    trimToPageSize(listEntity.list);
                    return listEntity.list;
                }
            }).subscribe(new Observer<ArrayList<VideoBean>>() {
                @Override
                public void onError(Throwable e) {
                    // Every failure here, an empty page included, reports onLoadError(null); only
                    // the no-next-URL case passes a message.
                    view.onLoadError(null);
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onNext(ArrayList<VideoBean> list) {
                    if (list != null && !list.isEmpty()) {
                        setListUrl(list, currentUrl);
                        view.onLoadSuccess(list);
                    } else {
                        onError(null);
                    }
                }

                @Override
                public void onSubscribe(Disposable d) {
                    disposable = d;
                }
            });
        }


    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void loadFirstPage(final String listUrl) {
        // Unlike loadMore, this records the URL before the previous request is cancelled.
        rememberListUrl(listUrl);
        cancel();
        model.fetchVideo(listUrl).map(new Function<VideoEntity, ArrayList<VideoBean>>() {
            @Override
            public ArrayList<VideoBean> apply(VideoEntity listEntity) {
                nextUrl = null;
                if (listEntity.meta != null) {
                    nextUrl = listEntity.meta.next;
                }
                trimToPageSize(listEntity.list);
                return listEntity.list;
            }
        }).subscribe(new Observer<ArrayList<VideoBean>>() {
            @Override
            public void onError(Throwable e) {
                try {
                    Log.i("double", "onError==========getLocalizedMessage========" + (e != null ? e.getLocalizedMessage() : ""));
                } catch (Exception e1) {
                }
                view.onInitError();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(ArrayList<VideoBean> list) {
                if (list != null && !list.isEmpty()) {
                    setListUrl(list, listUrl);
                    view.onInitSuccess(list);
                } else {
                    // An empty first page is reported through onInitError, just like a failed
                    // request.
                    onError(null);
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Kept so that cancel, and the next load through it, can stop this request.
                disposable = d;
            }
        });
    }

    public void cancel() {
        if (disposable == null || disposable.isDisposed()) {
            return;
        }
        disposable.dispose();

    }

}
