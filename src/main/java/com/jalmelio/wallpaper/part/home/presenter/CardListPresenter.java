/*
 * Loads a paged card list into an IMainVideoView. loadInitial fetches the first page from a given
 * URL, and loadMore fetches the URL stored in nextPage. Both read the next-page link from the
 * response meta before the view sees the list. Each load first disposes the subscription kept in
 * disposable, so only one request is live at a time. Pages from loadMore are trimmed to a multiple
 * of three, while the first page is passed on as received.
 */
package com.jalmelio.wallpaper.part.home.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.wallpaper.common.entity.CardEntity;
import com.jalmelio.wallpaper.common.entity.CardListEntity;
import com.jalmelio.wallpaper.part.home.fragment.IMainVideoView;
import com.jalmelio.wallpaper.part.home.model.CardListModel;
import com.jalmelio.wallpaper.part.home.model.CardListModelImpl;

import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class CardListPresenter {
    private IMainVideoView view;
    private io.reactivex.disposables.Disposable disposable = null;
    private CardListModel repository;
    /**
     * URL of the following page, taken from meta.next of the last successful response. It is null
     * before the first load, and null or empty makes loadMore report that there is no more
     * content.
     */
    private String nextPage;

    public CardListPresenter(IMainVideoView view) {
        this.view = view;
        this.repository = CardListModelImpl.create();
    }

    /**
     * 确保列表的大小是3的倍数
     *
     * @param cardList 需要处理的列表
     * @param <T> 列表中的参数类型，这里只要支持list即可
     */
    private <T> void trimToMultipleOfThree(List<T> cardList) {
        if (cardList != null) {
            // Example: 10 cards leave residue 1, so the tenth is dropped and 9 remain; a page of 2
            // is emptied completely. subList().clear() edits the caller's list in place.
            int residue = cardList.size() % 3;

            if (residue != 0) {
                //一页数据不满三个时的处理方式
                cardList.subList(cardList.size() - residue, cardList.size()).clear();
            }
        }
    }

    /**
     * 获取更多
     */
    public void loadMore() {
        // Disposing first keeps an older response from reaching the view once this request starts.
        cancelRequest();
        if (TextUtils.isEmpty(nextPage)) {
            view.onLoadError("没有更多内容了");
        } else {
            repository
                    .fetchCardList(nextPage)
                    .map(new Function<CardListEntity, ArrayList<CardEntity>>() {
                        @Override
                        public ArrayList<CardEntity> apply(CardListEntity entity) {
                            // Reset before meta is read, so a response without meta ends paging.
                            nextPage = null;

                            if (entity.meta != null) {
                                nextPage = entity.meta.next;
                            }

                            // After trimming, a page of 1 or 2 cards becomes empty, and onNext
                            // reports it as a load error. A null list does the same, because
                            // RxJava turns a null returned from map into onError.
                            trimToMultipleOfThree(entity.list);
                            return entity.list;
                        }
                    })
                    .subscribe(new Observer<ArrayList<CardEntity>>() {

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(ArrayList<CardEntity> cardList) {
                            if (cardList != null && !cardList.isEmpty()) {
                                view.onLoadSuccess(cardList);
                            } else {
                                // An empty or null list takes the same error path as a failed
                                // request.
                                onError(null);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.onLoadError(null);
                        }

                        @Override
                        public void onComplete() {

                        }

                    });
        }
    }

    /**
     * 加载第一次数据
     */
    public void loadInitial(String url) {
        Log.i("dxx", "=======url=========" + url);
        cancelRequest();
        repository
                .fetchCardList(url)
                .map(new Function<CardListEntity, ArrayList<CardEntity>>() {
                    @Override
                    public ArrayList<CardEntity> apply(CardListEntity entity) {
                        nextPage = null;

                        if (entity.meta != null) {
                            nextPage = entity.meta.next;
                        }

                        // Unlike loadMore, the first page is not trimmed to a multiple of three.
                        return entity.list;
                    }
                })
                .subscribe(new Observer<ArrayList<CardEntity>>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ArrayList<CardEntity> cardList) {
                        if (cardList != null && !cardList.isEmpty()) {
                            view.onInitSuccess(cardList);
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("ygl", "init 出错：" + e);
                        view.onInitError();
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * 取消当前的请求
     */
    public void cancelRequest() {
        // Does nothing when no request has started or the last one has already ended.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
