/*
 * Lazily loaded fragment that shows hot search tags, fetched by TagSearchPresenter from the URL in
 * its arguments, above past searches kept by SearchHistoryAdapter. onCreate must run first,
 * because it captures the hosting SearchActivity and the URL that initViews and lazyLoad rely on.
 * Results arrive through the SearchTagView methods, and showTags feeds them to fillTags. A tap on
 * any tag passes its name to SearchActivity.search. onStop cancels the pending request.
 */
package com.jalmelio.wallpaper.part.search.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.part.search.activity.SearchActivity;
import com.jalmelio.wallpaper.part.search.adapter.SearchHistoryAdapter;
import com.jalmelio.wallpaper.part.search.adapter.TagAdapter;
import com.jalmelio.wallpaper.part.search.bean.TagBean;
import com.jalmelio.wallpaper.part.search.presenter.TagSearchPresenter;
import com.jalmelio.wallpaper.part.search.view.FlowTagLayout;
import com.jalmelio.wallpaper.util.MarketUtil;
import com.tencent.stat.StatService;
import com.prisanex.generalrefreshview.load.LazyLoadFragment;
import com.prisanex.generalrefreshview.load.LoadContracts;

import java.util.ArrayList;
import java.util.Properties;

public class HotTagFragment extends LazyLoadFragment implements SearchTagView {


	private FlowTagLayout hotTagLayout;
	private FlowTagLayout historyTagLayout;
	private View historyDelIcon;
	private TagAdapter hotAdapter;
	private SearchHistoryAdapter historyAdapter;
	private SearchActivity searchActivity;
	private View historyTagLine;

	private Button clearAllButton;
	private LinearLayout hotMainLayout;
	private String url;

	private TagSearchPresenter presenter = new TagSearchPresenter(this);


	/**
	 * Stores pUrl under "url" in the arguments, and onCreate reads it back from there. An instance
	 * built without this factory has null arguments at that point.
	 */
	public static HotTagFragment newInstance(String pUrl) {
		HotTagFragment f = new HotTagFragment();
		Bundle b = new Bundle();
		b.putString("url",pUrl);
		f.setArguments(b);
		return f;

	}


	@Override
	protected int getResId() {
		return R.layout.li_search_fragment_hot;
	}

	/**
	 * Binds the views and wires up the history list, using the searchActivity set in onCreate. The
	 * hot-tag adapter is not created here; fillTags creates it.
	 */
	private void initViews(View v) {

		hotTagLayout = v.findViewById(R.id.welcomeHotTagContainer);
		historyDelIcon = v.findViewById(R.id.welcomeHistoryTagDelIcon);
		historyTagLine = v.findViewById(R.id.welcomeHistoryTagLine);
		historyTagLayout = v.findViewById(R.id.welcomeHistoryTagContainer);
		clearAllButton = v.findViewById(R.id.clearall);
		hotMainLayout = v.findViewById(R.id.hotmainlayout);


		// The history is shown from the start, whatever the hot-tag request answers.
		historyAdapter = new SearchHistoryAdapter(searchActivity);
		historyTagLayout.setAdapter(historyAdapter);

		historyAdapter.setListener(new SearchHistoryAdapter.OnHistoryChangeListener() {
			@Override
			public void onHistoryChanged(ArrayList data) {
				// Shows the history line only while the adapter reports a non-empty list.
				historyTagLine.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
			}
		});
		historyAdapter.loadHistory();

		historyTagLayout.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {
			@Override
			public void onTagClick(FlowTagLayout parent, View view, int position) {
				// A history tap searches again with true as the second argument, while hot-tag
				// taps and search() pass false.
				searchActivity.search(historyAdapter.getItem(position).toString(), true);
			}
		});


		// The delete icon and the clear-all button make the same clearHistory call.
		historyDelIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				historyAdapter.clearHistory();
			}
		});

		clearAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				historyAdapter.clearHistory();
			}
		});

	}


	@Override
	public void showError() {
		// Hides the whole hot-tag area; showTags shows it again only if the fragment is visible at
		// that time.
		hotMainLayout.setVisibility(View.GONE);
		Toast.makeText(getContext(), "请检查网络是否正常，确认后重试么么哒~", Toast.LENGTH_SHORT).show();

	}

	public void search(Boolean isHistory, String key){

		// Forwards key to SearchActivity.search with false as the second argument.
		searchActivity.search(key,false);

	}

	/**
	 * On the first call the fixed entry is inserted at index 0 of the caller's list, so that list
	 * is changed, and then the adapter content is replaced. Later calls only append. The click
	 * listener is rebuilt on every call.
	 */
	public void fillTags(ArrayList<TagBean> tags) {

		// Example: a first result of 5 tags leaves 6 in the adapter, with the fixed entry at
		// position 0 and the server tags at 1 to 5. A second result of 5 tags is appended, giving
		// 11.
		if (hotAdapter == null) {
			hotAdapter = new TagAdapter(getContext());
			hotTagLayout.setAdapter(hotAdapter);

			TagBean tagBeanadd = new TagBean();
			// A click recognises the fixed entry by this targetUrl, so the resource string serves
			// as its marker.
			tagBeanadd.targetUrl = getString(R.string.search_hot_vsuoping);
			tagBeanadd.setTagname(getString(R.string.search_hot_vsuoping_label));
			tagBeanadd.setKeyword(getString(R.string.search_hot_vsuoping_label));

			tags.add(0,tagBeanadd);//热门标签第一个位置加V锁屏
			hotAdapter.replaceTags(tags);
		} else {
			hotAdapter.addTags(tags);
		}

		hotTagLayout.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {
			@Override
			public void onTagClick(FlowTagLayout parent, View view, int position) {
				TagBean tempTagBean = (TagBean) hotAdapter.getItem(position);

				// Every tap, the fixed entry included, logs search_hottag_click with the tag name
				// before it acts.
				Properties pro = new Properties();
				pro.setProperty("tag",  tempTagBean.getTagname());
				StatService.trackCustomKVEvent(getContext(),
						"search_hottag_click", pro);

				if(getString(R.string.search_hot_vsuoping).equals(tempTagBean.targetUrl)){
					MarketUtil.openAppMarket(getContext());
					return;
				}

				// Other tags search by their tag name, not by their keyword.
				searchActivity.search(tempTagBean.getTagname().toString(), false);

			}
		});


	}

	public void addHistory(String pKey) {

		// Before initViews has created the history adapter, the keyword is dropped rather than
		// kept.
		if (historyAdapter != null) {
			historyAdapter.addKeyword(pKey);
		}
	}

	@Override
	public void showTags(ArrayList<TagBean> list) {
		if (isVisible()) {
			hotMainLayout.setVisibility(View.VISIBLE);
		}
		fillTags(list);
	}


	@Override
	protected void initView(View v) {
		initViews(v);

	}

	@Override
	public void onEvent(int eventType) {
		super.onEvent(eventType);

	}

	@Override
	public void onParentEvent(int eventType) {

	}

	@Override
	public void setOnChildViewListener(LoadContracts.EventListener listener) {
	}

	@Override
	public void onEvent(int eventType, String eventDesc) {
		super.onEvent(eventType, eventDesc);
	}

	@Override
	public void lazyLoad(boolean visible) {
		if (visible) {
			this.onEvent(0);
		}

		Log.i("pww", "onInitSuccessTest=============mHotTagsAdapter==========lazyLoad=====");

		// Runs on every lazyLoad call, visible or not, after signalling event 0 when visible. A
		// second result is appended by fillTags instead of replacing the first.
		presenter.search(url);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.searchActivity = ((SearchActivity) getActivity());
		url = getArguments().getString("url");
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onStop() {
		super.onStop();
		// Cancels the presenter's request when the fragment stops.
		presenter.cancel();
	}
}
