/*
 * Checks push handling end to end under Robolectric. PushDelivery delivers and clicks a message
 * for the manifest's receiver, whose log lines are read back, and MessageActivity is then built
 * with a message in its intent. MessageActivity reads the message content as JSON and, by its
 * type, either starts one screen with the extra from set to MESSAGE and finishes, or starts
 * nothing and finishes.
 */
package com.jalmelio.wallpaper.part.enter;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.R;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.part.enter.activity.MessageActivity;
import com.jalmelio.wallpaper.part.home.activity.MainActivity;
import com.jalmelio.wallpaper.part.home.activity.PreviewScrollActivity;
import com.jalmelio.wallpaper.part.home.activity.SpecialListActivity;
import com.jalmelio.wallpaper.part.home.bean.VideoBean;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushDelivery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A pushed message reaches the manifest's receiver; its tap opens MessageActivity, which routes by type. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.device();
    }

    @Test
    public void theStartRegistersAndAClickedNotificationReachesTheReceiverAndTheMainRouteOpensTheHome() throws Exception {
        // The last argument is the intent URI that the click opens, naming MessageActivity.
        MiPushMessage message = new MiPushMessage("{\"type\":\"main\"}", null, "news", true,
                "intent:#Intent;component=com.wimx.meixiu/com.jalmelio.wallpaper.part.enter.activity.MessageActivity;end");
        PushDelivery.deliver(app, message);
        PushDelivery.click(app, message);
        // Idling the main looper lets the receiver's callbacks run before the logs are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(logged(" mRegId : - "));
        assertTrue(logged("onNotificationMessageArrived is called."));
        assertTrue(logged("onNotificationMessageClicked is called."));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        Intent home = routed(activity, MainActivity.class);
        // The intent must carry exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());
    }

    @Test
    public void theDetailRouteOpensThePreviewOfTheVideoInData() {
        String list = "https://api.vendor.example/v3/json.php?do=Video.GetList&tag=1";
        // The data field is itself a JSON string, escaped inside the content, holding the video's
        // id and title.
        MessageActivity activity = open("{\"type\":\"detail\",\"url\":\"" + list
                + "\",\"data\":\"{\\\"id\\\":\\\"102\\\",\\\"title\\\":\\\"海浪\\\"}\"}");
        VideoBean video = routed(activity, PreviewScrollActivity.class).getParcelableExtra("video");
        assertEquals("102", video.resid);
        assertEquals("海浪", video.title);
        assertEquals(list, AppPrefs.getInstance(app).getString("video_list_url"));
    }

    @Test
    public void theTagDetailRouteOpensTheListOfTheSubTag() {
        // Here data holds a name and a targetUri whose url query parameter is percent-encoded.
        MessageActivity activity = open("{\"type\":\"tagDetail\",\"data\":\"{\\\"name\\\":\\\"星空\\\",\\\"targetUri\\\":"
                + "\\\"meixiu://tag?url=https%3A%2F%2Fapi.vendor.example%2Fv3%2Fjson.php%3Fdo%3DSearch%26keyword%3D%E6%98%9F\\\"}\"}");
        routed(activity, SpecialListActivity.class);
        // Builds the list screen from the intent that routed only peeked at; the screen shows the
        // name as its title and stays open.
        SpecialListActivity list = AppHost.follow(activity, SpecialListActivity.class);
        assertEquals("星空", ((TextView) list.findViewById(R.id.title_text)).getText().toString());
        assertTrue(!list.isFinishing());
    }

    @Test
    public void anUnknownTypeOpensNothing() {
        MessageActivity activity = open("{\"type\":\"coupon\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        // Nor does a push without content.
        MessageActivity empty = open("");
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertTrue(empty.isFinishing());
    }

    /**
     * Wraps the content in a MiPushMessage under PushDelivery.KEY_MESSAGE and builds
     * MessageActivity through its full setup.
     */
    private MessageActivity open(String content) {
        Intent intent = new Intent(app, MessageActivity.class)
                .putExtra(PushDelivery.KEY_MESSAGE, new MiPushMessage(content, null, null, true, null));
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    /**
     * Peeks at the next started intent rather than taking it, so it stays queued for the caller.
     * Asserts its target, the from extra, and that the activity finished.
     */
    private static Intent routed(MessageActivity activity, Class<?> target) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        assertEquals("MESSAGE", next.getStringExtra("from"));
        assertTrue(activity.isFinishing());
        return next;
    }

    /**
     * Matches by prefix against messages logged under the mipush tag, so lines that go on after
     * the checked text still count.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("mipush").stream().anyMatch(l -> l.msg.startsWith(text));
    }
}
