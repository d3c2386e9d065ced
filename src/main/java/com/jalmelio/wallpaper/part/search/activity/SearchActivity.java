/*
 * Runs the search screen, where the text box decides which panel is visible: suggestions while
 * typing, hot tags when the box is empty or unfocused, and a result list after a search.
 * switchFragment swaps the panels and tracks the visible one in currentFragment. The result list
 * sits in its own container, which is toggled by visibility rather than by fragment transactions.
 * onCreate and onNewIntent only record the intent's source and set pendingSearch, and onResume
 * then runs the intent's search once. search() writes the box text, so the text watcher runs
 * before switchFragment and changes which fragment it hides.
 */
package com.jalmelio.wallpaper.part.search.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.base.BaseActivity;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.part.enter.bean.SearchApiBean;
import com.jalmelio.wallpaper.part.home.fragment.CommenListFragment;
import com.jalmelio.wallpaper.part.search.fragment.HotTagFragment;
import com.jalmelio.wallpaper.part.search.fragment.RecommendTagFragment;
import com.prisanex.generalrefreshview.load.LazyLoadFragment;
import com.tencent.stat.StatService;

/**
 * Search screen. suggestFragment and hotTagFragment share fragmentContainerId, and results show in
 * resultView. The starting keyword comes from the intent.
 */
public class SearchActivity extends BaseActivity {
    /**
     * Search settings read from AppPrefs in onCreate. Its placeholder is both the hint and the
     * fallback query, prefix is put before the keyword sent to the result list, and topUrl is
     * given to HotTagFragment.
     */
    private SearchApiBean apiBean;
    private EditText searchInput;
    private View clearButton;
    private View submitButton;
    private int fragmentContainerId = R.id.fragmentContainer;
    /**
     * Set by onCreate and onNewIntent and cleared by onResume after one performIntentSearch, so
     * each intent is searched once, after the views exist.
     */
    private boolean pendingSearch = false;
    /**
     * The fragment shown in fragmentContainerId, or null while the result list is showing;
     * switchFragment relies on it to hide the old panel and to skip a switch to the same one.
     */
    private LazyLoadFragment currentFragment;
    private HotTagFragment hotTagFragment;
    private CommenListFragment resultListFragment;
    private View resultView;
    private FragmentManager fragmentManager;
    private FragmentManager resultFragmentManager;
    private int searchResultId = R.id.searchResult;

    private RecommendTagFragment suggestFragment;

    // A null fragment hides the current one and shows the result list for the keyword.
    private void switchFragment(LazyLoadFragment fragment, String keyword) {
        // Committing after the state is saved would throw, so the whole switch is dropped,
        // including the visibility change of resultView.
        if (isStateSaved()) {
            return;
        }
        // When results already show, both are null, so a second switchFragment(null, ...) returns
        // here without updating the channel.
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction trans = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            trans.hide(currentFragment);
        }
        if (fragment != null) {
            currentFragment = fragment;
            if (fragment.isAdded()) {
                trans.show(fragment);
            } else {
                trans.add(fragmentContainerId, fragment);
            }
            resultView.setVisibility(View.GONE);
        } else {
            currentFragment = null;
            resultView.setVisibility(View.VISIBLE);
            // keyword must be non-null on this path. An empty one reveals the result list but
            // keeps its previous channel, while "cat" becomes apiBean.prefix + "cat".
            if (!keyword.equals("")) {
                resultListFragment.updateChannel(apiBean.prefix + keyword);
            }
        }

        trans.commit();
    }

    /**
     * Value of the intent's "from" extra, which may be null; "commen" and "detailtag" select
     * branches in performIntentSearch.
     */
    private String fromSource = "";
    private String detailTag = "";

    private void performIntentSearch() {
        if (readKeywordFromIntent()) {
            // An empty keyword from "commen" shows hot tags. "detailtag" fills in the tag and
            // searches it without recording history. Every other case searches at once and records
            // history, even with an empty keyword.
            if (TextUtils.isEmpty(keyword) && "commen".equals(fromSource)){
                showHotTags("");
            } else if ("detailtag".equals(fromSource)) {
                keyword = detailTag;
                searchInput.setText(keyword);
                showHotTags(keyword);
            } else {
                search(keyword, true);
            }
        }
    }

    private String keyword;

    /**
     * The URI's "keyword" query parameter wins. The "keyword" extra is used only when that is
     * absent or empty; without either the keyword is "". Always returns true.
     */
    private boolean readKeywordFromIntent() {
        final Uri data = getIntent().getData();
        keyword = null;
        if (data != null) {
            keyword = data.getQueryParameter("keyword");
        }
        if (TextUtils.isEmpty(keyword)) {
            keyword = getIntent().getStringExtra("keyword");
        }
        if (keyword == null) {
            keyword = "";
        }

        return true;
    }

    /**
     * Both fragment managers are the same support manager. suggestFragment and hotTagFragment are
     * added to one container in a single transaction, and resultListFragment starts with an empty
     * channel until switchFragment gives it one; currentFragment stays null here.
     */
    private void initViews() {
        searchInput = findViewById(R.id.toolbarTextInput);
        searchInput.setHint(apiBean.placeholder);
        clearButton = findViewById(R.id.toolbarClearIcon);
        submitButton = findViewById(R.id.toolbarSubmitBtn);
        fragmentManager = getSupportFragmentManager();
        resultFragmentManager = getSupportFragmentManager();
        hotTagFragment = HotTagFragment.newInstance(apiBean.topUrl);
        suggestFragment = RecommendTagFragment.newInstance();
        resultListFragment = CommenListFragment.newInstance("");
        fragmentManager.beginTransaction().add(fragmentContainerId, suggestFragment).add(fragmentContainerId, hotTagFragment)
                .commitAllowingStateLoss();
        resultView = findViewById(R.id.searchResult);
        resultFragmentManager.beginTransaction().add(searchResultId, resultListFragment).commitAllowingStateLoss();
        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bindListeners();
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.trackCustomKVEvent(SearchActivity.this, "search_submit_click", null);
                String input = searchInput.getText().toString();
                // Whitespace-only text is rejected with a toast. An empty box searches the
                // placeholder hint without recording it, and anything else is searched and
                // recorded: "  " toasts, "" searches the hint, "cat" searches and records "cat".
                if (!TextUtils.isEmpty(input) && TextUtils.isEmpty(input.trim())) {
                    toast("搜索内容不可为空");
                } else {
                    if (TextUtils.isEmpty(input)) {
                        search(apiBean.placeholder, false);
                    } else {
                        search(input, true);
                    }
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.requestFocus();
                // The empty text makes afterTextChanged hide the clear icon and show hot tags;
                // focus is requested first so the box stays ready for typing.
                searchInput.setText(null);
            }
        });
        searchInput.requestFocus();
        searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions return false so the
                // editor handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final String input = searchInput.getText().toString();
                    if (TextUtils.isEmpty(input)) {
                        toast("搜索词不能为空哦");
                    } else {
                        search(input, true);
                    }
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("double", "=====2====mTextInputView=======mmmmmmmmm===============");
                // This also runs for programmatic setText from search(). Any non-blank text makes
                // suggestFragment current.
                if (!TextUtils.isEmpty(s.toString())) {
                    Log.i("double", "====4=====mTextInputView=======mmmmmmmmm===============");
                    showSuggestions(s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                // Hot tags replace the suggestions when the box empties, and also for any text
                // change made while the box lacks focus.
                if (TextUtils.isEmpty(s.toString()) || getCurrentFocus() != searchInput) {
                    showHotTags("");
                }
            }
        });
        searchInput.setFocusable(true);
    }

    /**
     * Any exception from the manager's check is swallowed and treated as not saved.
     */
    private boolean isStateSaved() {
        try {
            if (fragmentManager.isStateSaved()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Opens the keyboard and brings hot tags forward. The tag fragment's search(false, text) runs
     * for non-empty text even when switchFragment returned early.
     */
    public void showHotTags(final String text) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(searchInput, 0);
        switchFragment(hotTagFragment, text);
        if (text != null && text.length() > 0) {
            hotTagFragment.search(false, text);
        }
    }

    public void search(final String text, final boolean addHistory) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        searchInput.clearFocus();
        // For non-blank text, setText runs the watcher's showSuggestions, which makes
        // suggestFragment current. Because of that, the switchFragment(null, text) below is not
        // cut short by the same-fragment check, even when results were already showing.
        searchInput.setText(text);

        // History is recorded before the panel switch, so it happens even when switchFragment
        // returns early on saved state.
        if (addHistory) hotTagFragment.addHistory(text);
        switchFragment(null, text);
    }

    public void showSuggestions(String text){
        // Blank text such as "  " is ignored, which keeps the current panel.
        if(!text.trim().equals("")) {
            suggestFragment.setKeyword(text);
            switchFragment(suggestFragment, "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.li_search_activity);
        fromSource = getIntent().getStringExtra("from");
        if ("detailtag".equals(fromSource)) {
            detailTag = getIntent().getStringExtra("tag");
        }
        // Without search settings the screen closes at once and no views are set up.
        apiBean = AppPrefs.getInstance(this).getSearch();
        if (apiBean == null) {
            finish();
        } else {
            initViews();
            pendingSearch = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes readKeywordFromIntent read the new intent on the next resume. A missing
        // "from" extra sets fromSource to null, and detailTag keeps its earlier value.
        setIntent(intent);
        fromSource = getIntent().getStringExtra("from");
        if ("detailtag".equals(fromSource)) {
            detailTag = getIntent().getStringExtra("tag");
            keyword = detailTag;
        }
        pendingSearch = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingSearch) {
            performIntentSearch();
            pendingSearch = false;
        }
    }
}
