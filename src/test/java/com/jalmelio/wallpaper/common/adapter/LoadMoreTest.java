/*
 * Drives the card adapters inside a real RecyclerView on a bare activity, laying the list out by
 * hand so rows get created and bound. Each test builds an adapter, attaches it, and checks the
 * item count, the row kinds and positions, and the calls made to the load-more and click
 * listeners.
 */
package com.jalmelio.wallpaper.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.jalmelio.wallpaper.common.entity.CardEntity;
import com.jalmelio.wallpaper.common.pojo.GridListDefaultItemPOJO;
import com.jalmelio.wallpaper.common.recycle.RecyclerAdapterCardList;
import com.jalmelio.wallpaper.common.recycle.RecyclerAdapterGridList;
import com.jalmelio.wallpaper.common.view.CardViewNull;
import com.prisanex.generalrefreshview.adapter.LoadMoreView;
import com.prisanex.generalrefreshview.adapter.RecyclerHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging of the card lists: the load-more row asks for the next page when it comes into view while
 * idle, not while a page loads, and a tap on it after a failure asks again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreTest {
    private Activity activity;
    private RecyclerView list;
    private int loads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list, new ViewGroup.LayoutParams(1080, 1920));
    }

    /**
     * Measures and lays out the list at the full 1080x1920 size, so the RecyclerView creates and
     * binds its visible rows now rather than on a later frame.
     */
    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Builds n bare H_LIST cards with empty data, enough for the adapters to make a row for each.
     */
    private static List<CardEntity> cards(int n) {
        List<CardEntity> cards = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            CardEntity card = new CardEntity();
            card.type = "H_LIST";
            card.data = new JsonObject();
            cards.add(card);
        }
        return cards;
    }

    @Test
    public void cardListAsksForTheNextPageOnlyWhileIdleAndAgainOnRetry() {
        CardAdapter<CardEntity> adapter = new CardAdapter<CardEntity>(activity, 0) {
            @Override
            protected void convert(RecyclerHolder holder, CardEntity item, int position) {
            }
        };
        adapter.setLoadMoreEnable(true);
        LoadMoreView footer = new LoadMoreView(activity);
        adapter.setLoadMoreView(footer);
        adapter.setData(cards(3));
        // Counts the request and puts the footer into its loading state, which the later steps
        // depend on.
        adapter.setOnLoadMoreListener(new CardAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
                adapter.showLoadMoreLoading();
            }
        });
        list.setAdapter(adapter);
        layout();

        // Three cards plus the footer: positions 0 to 2 are cards and position 3 is the load-more
        // row.
        assertEquals(4, adapter.getItemCount());
        assertEquals(CardAdapter.TYPE_LOAD_MORE, adapter.getItemViewType(3));
        assertTrue(list.getChildAt(0) instanceof CardViewNull);
        // The first layout bound the footer at position 3, and that made the one request, with no
        // scroll needed.
        assertEquals("the footer came into view", 1, loads);

        RecyclerHolder footerRow = (RecyclerHolder) list.findViewHolderForAdapterPosition(3);
        assertSame(footer, footerRow.itemView);
        // Binding the footer again while it shows loading must not ask again, and neither must a
        // tap.
        adapter.onBindViewHolder(footerRow, 3);
        assertEquals("no second request while the page loads", 1, loads);
        footer.performClick();
        assertEquals("a tap while loading is no retry", 1, loads);

        // Once the retry state is shown, a tap on the footer is what asks for the page again.
        adapter.showLoadMoreRetry("没有更多内容了");
        footer.performClick();
        assertEquals(2, loads);

        adapter.addData(cards(2));
        adapter.showLoadMoreEnd();
        layout();
        // Two more cards go in at positions 3 and 4, pushing the footer from 3 to 5.
        assertSame("the page goes in before the footer", footer, list.findViewHolderForAdapterPosition(5).itemView);
        adapter.onBindViewHolder(footerRow, 5);
        assertEquals(3, loads);
    }

    /** Cards added under a header, first into the empty list, then after the others; a tap on a card reports its index. */
    @Test
    public void cardsAddedUnderAHeaderGoInAfterItAndATapReportsTheCard() {
        CardAdapter<CardEntity> adapter = new CardAdapter<CardEntity>(activity, 0) {
            @Override
            protected void convert(RecyclerHolder holder, CardEntity item, int position) {
            }
        };
        adapter.setLoadMoreEnable(true);
        adapter.setLoadMoreView(new LoadMoreView(activity));
        // The header sits at position 0 and, because of setHeaderShowInEmpty, stays even while
        // there are no cards.
        adapter.setHeaderView(new View(activity));
        adapter.setHeaderShowInEmpty(true);
        adapter.setEmptyView(new View(activity));
        List<Integer> taps = new ArrayList<>();
        adapter.setOnRecyclerViewItemClickListener((row, position) -> taps.add(position));
        list.setAdapter(adapter);
        layout();
        List<Integer> inserts = new ArrayList<>();
        // Registered after the first layout, so it only sees the changes made by the two addData
        // calls.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserts.add(positionStart);
            }
        });

        adapter.addData(cards(3));
        layout();
        // Header, three cards and footer make five rows.
        assertEquals(5, list.getChildCount());
        adapter.addData(cards(2));
        layout();
        // Only the second add is reported as a range insert, at 4, which is the header plus the
        // three cards before it. The first add, into the empty list, is not reported this way.
        assertEquals("[4]", inserts.toString());
        // The five cards sit at adapter positions 1 to 5, so position 5 is the last of them.
        assertTrue(list.findViewHolderForAdapterPosition(5).itemView instanceof CardViewNull);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The tap on adapter position 2 reports card index 1: the listener gets the position less
        // the header.
        assertEquals("[1]", taps.toString());
    }

    /** The flat card list lays out its cards and, after them, its footer. */
    @Test
    public void cardListWithItsFooterOnLaysOut() {
        RecyclerAdapterCardList adapter = new RecyclerAdapterCardList(activity);
        adapter.initData(new ArrayList<>(cards(2)));
        adapter.footerEnable(true);
        list.setAdapter(adapter);
        layout();
        // Two cards plus the footer row.
        assertEquals(3, list.getChildCount());
    }

    /** With an album header above a grid's pictures, each picture takes its own span. */
    @Test
    public void gridPicturesUnderAnAlbumHeaderTakeTheirOwnSpans() {
        RecyclerAdapterGridList adapter = new RecyclerAdapterGridList(activity);
        ArrayList<GridListDefaultItemPOJO> pictures = new ArrayList<>();
        for (int span : new int[] {1, 3}) {
            GridListDefaultItemPOJO picture = new GridListDefaultItemPOJO();
            picture.span = span;
            pictures.add(picture);
        }
        adapter.initData(null, null, pictures);
        adapter.setHeaderView(new View(activity));
        // Position 0 is the header and reports 3. Positions 1 and 2 report the pictures' own
        // spans, 1 and 3, so the header shifts the picture index by one.
        assertEquals("3 1 3", adapter.getItemSpan(0) + " " + adapter.getItemSpan(1) + " " + adapter.getItemSpan(2));
    }
}
