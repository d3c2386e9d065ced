/*
 * Drives the share board activity under Robolectric. Each test builds a fresh board from an intent
 * carrying a SharePOJO, then clicks a grid cell through a view the adapter itself supplies. It
 * then checks what the activity started or toasted, and whether it is finishing. Toasts are the
 * only state that outlives an activity, so the looping tests reset them before each position.
 */
package com.jalmelio.wallpaper.part.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalmelio.share.R;
import com.jalmelio.share.pojo.SharePOJO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * The more-item test only checks that the sent text ends with this link, so any text the
     * activity puts before it is allowed.
     */
    private static final String LINK = "https://wallpaper.example/share/v/42";

    /** Opened as the preview screens open it. */
    private ShareActivity openBoard() {
        // The arguments follow the SharePOJO constructor order: the sixth is the link and the last
        // is the string "false", not a boolean.
        SharePOJO pojo = new SharePOJO("桔子视频壁纸", "", "天啦撸！手机壁纸竟能如此炫酷！",
                "https://contents.example/media/42.jpg", null, LINK, "false");
        // The activity reads the pojo from the SHAREPOJO extra. setup() takes it through create,
        // start and resume, so the grid is filled before a test reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("SHAREPOJO", pojo);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static GridView board(ShareActivity activity) {
        return (GridView) activity.findViewById(R.id.t_sharegridview);
    }

    private static void tap(ShareActivity activity, int position) {
        GridView grid = board(activity);
        // performItemClick needs a child view, so a fresh adapter view at the same position stands
        // in for the tapped cell; the position is also passed as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void boardShowsItsFiveItems() {
        ShareActivity activity = openBoard();
        ListAdapter adapter = board(activity).getAdapter();
        String[] labels = {"QQ", "微信", "QQ空间", "朋友圈", "更多"};
        // Exactly five cells are expected; a missing or extra item fails here, before any label is
        // compared.
        assertEquals(labels.length, adapter.getCount());
        for (int i = 0; i < labels.length; i++) {
            TextView label = (TextView) adapter.getView(i, null, board(activity))
                    .findViewById(R.id.umeng_socialize_shareboard_pltform_name);
            assertEquals(labels[i], label.getText().toString());
        }
    }

    @Test
    public void moreOpensTheSystemChooserWithTitleAndLink() {
        ShareActivity activity = openBoard();
        // Position 4 is the last cell, the fifth label in the order checked above.
        tap(activity, 4);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent as its EXTRA_INTENT; the subject must equal the pojo's
        // first constructor argument.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("桔子视频壁纸", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(LINK));
        assertTrue(activity.isFinishing());
    }

    /** QQ and Qzone ask the QQ SDK, whose answer (QQ is not installed) comes back as the no-app toast. */
    @Test
    public void qqItemsEndWithTheSdkAnswer() {
        for (int position : new int[] {0, 2}) {
            // The reset keeps the toast read below from belonging to the previous position.
            ShadowToast.reset();
            ShareActivity activity = openBoard();
            tap(activity, position);
            // The answer arrives through the main looper, so the board is still open until the
            // looper is idled.
            assertFalse(activity.isFinishing());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.share_no_app), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    /** WeChat and Moments check for WeChat themselves and close the board at once. */
    @Test
    public void weChatItemsToastAndFinishAtOnce() {
        for (int position : new int[] {1, 3}) {
            ShadowToast.reset();
            ShareActivity activity = openBoard();
            tap(activity, position);
            assertEquals(activity.getString(R.string.share_no_app), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            // These items give up without starting any activity.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void tapAboveTheBoardClosesIt() {
        ShareActivity activity = openBoard();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.sharetop).performClick();
        assertTrue(activity.isFinishing());
    }
}
