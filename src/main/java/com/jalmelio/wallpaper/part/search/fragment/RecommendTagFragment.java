/*
 * Lists search suggestions for a keyword that can be set from outside at any time, even before the
 * views exist. The loaded flag records that onActivityCreated has built the list. Until then
 * setKeyword only stores the keyword, and markReadyAndLoad fetches for it once the list is ready.
 * Each fetch goes through RecommendTagPresenter, results come back via showTags or showError, and
 * onStop cancels the request.
 */
package com.jalmelio.wallpaper.part.search.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalmelio.wallpaper.Constants;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.recycle.RecyclerCardDividerDecoration;
import com.jalmelio.wallpaper.part.search.activity.SearchActivity;
import com.jalmelio.wallpaper.part.search.adapter.SuggestAdapter;
import com.jalmelio.wallpaper.part.search.bean.TagBean;
import com.jalmelio.wallpaper.part.search.presenter.RecommendTagPresenter;
import com.prisanex.generalrefreshview.load.LazyLoadFragment;
import com.prisanex.generalrefreshview.load.LoadContracts;

import java.util.ArrayList;

public class RecommendTagFragment extends LazyLoadFragment implements SearchTagView {

	private RecyclerView recyclerView;

	private LinearLayoutManager layoutManager;

	private SuggestAdapter adapter;

	private SearchActivity searchActivity;

	private String url;
	/**
	 * Stays false until onActivityCreated has built the list; setKeyword fetches only once it is
	 * true.
	 */
	private boolean loaded = false;

	private String keyword = "";


	private RecommendTagPresenter presenter = new RecommendTagPresenter(this);

	public static RecommendTagFragment newInstance() {
		return new RecommendTagFragment();
	}

	@Override
	protected int getResId() {
		return R.layout.li_search_fragment_tuijian;
	}

	private void initViews(View v) {
		recyclerView = v.findViewById(R.id.suggestListContainer);
	}

	@Override
	protected void initView(View v) {
		initViews(v);
	}

	@Override
	public void onParentEvent(int eventType) {

	}

	@Override
	public void setOnChildViewListener(LoadContracts.EventListener listener) {
	}

	@Override
	public void lazyLoad(boolean visible) {
		// Only signals event 0 when visible. No fetch starts here, because fetching is driven by
		// the keyword.
		if (visible) {
			this.onEvent(0);
		}
		Log.i("double", "onInitSuccessTest=========mm====mHotTagsAdapter==========lazyLoad=====");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.searchActivity = ((SearchActivity) getActivity());
		setupList();
		markReadyAndLoad();
	}


	// Views are ready now; load suggestions for a keyword set before this point.
	private void markReadyAndLoad() {
		loaded = true;
		// An empty keyword here means none has been set yet, so nothing is fetched.
		if (!TextUtils.isEmpty(keyword)) {
			loadSuggestions();
		}
	}

	private void loadSuggestions() {

		Log.i("pww", "onInitSuccessTest=======aa======mHotTagsAdapter==========lazyLoad=====");

		// The keyword is appended as is: for "cat" the URL is searchSuggestUrl + "&keyword=cat".
		// url is overwritten on each fetch.
		url = Constants.ApiUrls.searchSuggestUrl + "&keyword=" + keyword;

		presenter.search(url);
		Log.i("pww", "onInitSuccessTest=========bb====mHotTagsAdapter==========mHotlUrl=====" + url);

	}


	private void setupList() {
		adapter = new SuggestAdapter(searchActivity);
		layoutManager = new LinearLayoutManager(searchActivity);

		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.addItemDecoration(new RecyclerCardDividerDecoration(searchActivity, 1));
	}

	@Override
	public void showError() {
		recyclerView.setVisibility(View.GONE);
		Toast.makeText(getContext(), "请检查网络是否正常，确认后重试么么哒~", Toast.LENGTH_SHORT).show();
	}


	public void setKeyword(String value) {
		keyword = value;
		// Before the list is ready only the latest value is kept. Afterwards every call fetches at
		// once, including with an empty value.
		if (loaded) {
			loadSuggestions();
		}
	}


	public void fillTags(ArrayList<TagBean> list) {
		// setupList normally creates the adapter first; this branch covers a call before that and
		// attaches a new adapter.
		if (adapter == null) {
			adapter = new SuggestAdapter(searchActivity);
			layoutManager = new LinearLayoutManager(searchActivity);
			recyclerView.setAdapter(adapter);
			adapter.setTags(list);
		} else {
			adapter.setTags(list);
		}
	}

	@Override
	public void showTags(ArrayList<TagBean> data) {
		// Undoes showError's hiding only while the fragment is visible; the data goes to the
		// adapter either way.
		if (isVisible()) {
			recyclerView.setVisibility(View.VISIBLE);
		}
		fillTags(data);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the presenter's request when the fragment stops.
		presenter.cancel();
	}
}
