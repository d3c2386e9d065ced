/*
 * Fetches a list of SpecialBean from a URL through ApiRequests and reports it to an
 * IMainVideoView. Each load first disposes the previous request. The Disposable kept in
 * onSubscribe is the one cancel disposes.
 */
package com.jalmelio.wallpaper.part.home.presenter;

import android.util.Log;

import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.part.home.bean.SpecialBean;
import com.jalmelio.wallpaper.part.home.bean.SpecialEntity;
import com.jalmelio.wallpaper.part.home.fragment.IMainVideoView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public class SpecialPresenter {

    private IMainVideoView<SpecialBean> view;
    private Disposable disposable;

    public SpecialPresenter(IMainVideoView<SpecialBean> view) {
        this.view = view;
    }

    public void loadSpecials(String listUrl) {
        cancel();
        ApiRequests.request(listUrl, SpecialEntity.class)
                .map(new Function<SpecialEntity, ArrayList<SpecialBean>>() {
                    @Override
                    public ArrayList<SpecialBean> apply(SpecialEntity listEntity) {
                        // Only the datas field of the response is passed on.
                        return listEntity.datas;
                    }
                })
                .subscribe(new Observer<ArrayList<SpecialBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        Log.e("ygl", "init 出错：" + e);
                        view.onInitError();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ArrayList<SpecialBean> list) {
                        // A null or empty list goes through the same onError path as a failed
                        // request. The view gets onInitError, and the log line ends in "null".
                        if (list != null && !list.isEmpty()) {
                            view.onInitSuccess(list);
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

    public void cancel() {
        // Does nothing when no request has been made yet or the last one is already disposed.
        if (disposable == null || disposable.isDisposed()) {
            return;
        }
        disposable.dispose();
    }
}
