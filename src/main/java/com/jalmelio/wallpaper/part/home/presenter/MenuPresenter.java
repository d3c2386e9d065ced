/*
 * Loads menu items from a URL and hands them to an IMainVideoView. Each loadMenu call first
 * disposes the previous request kept in disposable, so only the latest response reaches the view.
 */
package com.jalmelio.wallpaper.part.home.presenter;

import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.part.home.bean.MenuItemBean;
import com.jalmelio.wallpaper.part.home.bean.MenuItemEntity;
import com.jalmelio.wallpaper.part.home.fragment.IMainVideoView;

import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public class MenuPresenter {
    private IMainVideoView<MenuItemBean> view;
    private io.reactivex.disposables.Disposable disposable;

    public MenuPresenter(IMainVideoView<MenuItemBean> view) {
        this.view = view;
    }

    /**
     * Does nothing when no request has started or the last one has already ended.
     */
    public void cancelRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void loadMenu(String url) {
        cancelRequest();
        ApiRequests
                .request(url, MenuItemEntity.class)
                .map(new Function<MenuItemEntity, ArrayList<MenuItemBean>>() {
                    @Override
                    public ArrayList<MenuItemBean> apply(MenuItemEntity entity) {
                        // A null datas list makes RxJava signal onError from map, so it ends in
                        // onInitError, the same as an empty list or a failed request.
                        return entity.datas;
                    }
                }).subscribe(new Observer<ArrayList<MenuItemBean>>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(ArrayList<MenuItemBean> menu) {
                if (menu != null && !menu.isEmpty()) {
                    view.onInitSuccess(menu);
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.onInitError();
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
