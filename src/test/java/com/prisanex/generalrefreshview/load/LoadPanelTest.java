package com.prisanex.generalrefreshview.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisanex.generalrefreshview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The loading panel of the list screens: loading, ok and error states driven by the event codes,
 * and a tap on the error panel that loads again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadPanelTest {

    /** The screen's layout: the panel (error_view, with progressBar and textView) and main_view. */
    static View screen(Context context, View main) {
        NetErrorAndLoadView panel = new NetErrorAndLoadView(context, null);
        panel.setId(R.id.error_view);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setId(R.id.progressBar);
        TextView textView = new TextView(context);
        textView.setId(R.id.textView);
        panel.addView(progressBar);
        panel.addView(textView);
        panel.onFinishInflate();
        main.setId(R.id.main_view);
        FrameLayout root = new FrameLayout(context);
        root.addView(panel);
        root.addView(main);
        return root;
    }

    public static class VideoListFragment extends LazyLoadFragment {
        final List<Boolean> loads = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = screen(getContext(), new FrameLayout(getContext()));
            setNetErrAndLoadView((LoadView) root.findViewById(R.id.error_view));
            setComponentView(root.findViewById(R.id.main_view), this);
            initView(root);
            return root;
        }

        @Override
        protected int getResId() {
            return 0;
        }

        @Override
        protected void initView(View mRootView) {
        }

        @Override
        protected void lazyLoad(boolean isRetry) {
            loads.add(isRetry);
            if (isRetry) onEvent(0);
        }

        @Override
        public void setOnChildViewListener(LoadContracts.EventListener listener) {
        }

        @Override
        public void onParentEvent(int event) {
        }
    }

    /** A pull-to-refresh list as main_view, loading whenever the parent says 0. */
    static class GridView extends FrameLayout implements LoadContracts.ChildView {
        int loads;
        LoadContracts.EventListener parent;

        GridView(Context context) {
            super(context);
        }

        @Override
        public void setOnChildViewListener(LoadContracts.EventListener listener) {
            parent = listener;
        }

        @Override
        public void onParentEvent(int event) {
            if (event == 0) loads++;
        }
    }

    public static class GridFragment extends RefreshFragment {
        GridView grid;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            grid = new GridView(getContext());
            View root = screen(getContext(), grid);
            setNetErrAndLoadView((LoadView) root.findViewById(R.id.error_view));
            setComponentView(grid, grid);
            return root;
        }

        @Override
        public void onRefresh() {
        }
    }

    private static <T extends Fragment> T show(T fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void firstResumeLoadsOnceThenOkShowsTheList() {
        VideoListFragment fragment = show(new VideoListFragment());
        assertEquals("[false]", fragment.loads.toString());
        fragment.onResume();
        assertEquals("only the first visible resume loads", 1, fragment.loads.size());

        View panel = (View) fragment.mLoadView;
        fragment.onEvent(0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, fragment.mMainView.getVisibility());

        fragment.onEvent(1);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, fragment.mMainView.getVisibility());
    }

    @Test
    public void errorShowsThePanelAndATapLoadsAgainOnce() {
        VideoListFragment fragment = show(new VideoListFragment());
        View panel = (View) fragment.mLoadView;
        fragment.onEvent(2, "timeout");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, fragment.mMainView.getVisibility());
        TextView text = (TextView) panel.findViewById(R.id.textView);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.progressBar).getVisibility());
        assertTrue(text.getText().length() > 0);

        assertTrue(panel.performClick());
        assertEquals("[false, true]", fragment.loads.toString());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.progressBar).getVisibility());
        panel.performClick();
        assertEquals("a second tap does nothing until the next error", 2, fragment.loads.size());
    }

    @Test
    public void refreshScreenReloadsItsListWhenTheNoLoadErrorIsTapped() {
        GridFragment fragment = show(new GridFragment());
        View panel = (View) fragment.mLoadView;
        fragment.grid.parent.onEvent(2, "noload");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, fragment.grid.getVisibility());

        panel.performClick();
        assertEquals(1, fragment.grid.loads);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.progressBar).getVisibility());

        fragment.grid.parent.onEvent(1);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, fragment.grid.getVisibility());
    }
}
