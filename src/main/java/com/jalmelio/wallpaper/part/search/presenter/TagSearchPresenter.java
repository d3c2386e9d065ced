/*
 * Fetches hot tags for a query through HotTagApi and forwards a non-empty list to the
 * SearchTagView, or reports failure with showError. search and cancel share the stored Disposable,
 * so at most one request from this presenter is live at a time.
 */
package com.jalmelio.wallpaper.part.search.presenter;

import com.jalmelio.wallpaper.part.search.bean.TagEntity;
import com.jalmelio.wallpaper.part.search.fragment.SearchTagView;
import com.jalmelio.wallpaper.part.search.api.HotTagApi;
import com.jalmelio.wallpaper.part.search.api.HotTagApiImpl;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class TagSearchPresenter {
    private SearchTagView view;
    private HotTagApi dataSource;
    private Disposable disposable = null;

    public TagSearchPresenter(SearchTagView view){
        this.view = view;
        dataSource = HotTagApiImpl.create();
    }

    public void cancel(){
        if(disposable!=null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }

    public void search(String request){
        cancel();
        dataSource.fetchHotTags(request).subscribe(new Observer<TagEntity>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The Disposable is captured here because subscribe with an Observer returns
                // nothing.
                disposable = d;
            }

            @Override
            public void onNext(TagEntity value) {
                if(value!=null && !value.list.isEmpty()){
                    view.showTags(value.list);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showError();
            }

            // Completion needs no action, since results already arrived through onNext.
            @Override
            public void onComplete() {

            }
        });
    }
}
