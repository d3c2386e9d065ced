/*
 * Loads recommended tags for a query and hands a non-empty result list to the SearchTagView, or
 * asks it to show an error. The Disposable stored on subscribe is the state that search and cancel
 * share, which lets each new search drop the one still running.
 */
package com.jalmelio.wallpaper.part.search.presenter;

import com.jalmelio.wallpaper.part.search.bean.TuiJianTagEntity;
import com.jalmelio.wallpaper.part.search.fragment.SearchTagView;
import com.jalmelio.wallpaper.part.search.api.RecommendTagApi;
import com.jalmelio.wallpaper.part.search.api.RecommendTagApiImpl;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class RecommendTagPresenter {
    private SearchTagView view;
    private RecommendTagApi dataSource;
    private Disposable disposable = null;

    public RecommendTagPresenter(SearchTagView view){
        this.view = view;
        dataSource = RecommendTagApiImpl.create();
    }

    public void cancel(){
        if(disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }

    public void search(String request){
        // Disposing first means a slower, older query cannot overwrite the tags of a newer one.
        cancel();
        dataSource.fetchRecommendTags(request).subscribe(new Observer<TuiJianTagEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(TuiJianTagEntity value) {
                // An empty list shows nothing and raises no error.
                if(value!=null && !value.list.isEmpty()){
                    view.showTags(value.list);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showError();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
