/*
 * Sends requests through ApiRequests to the StubServer and reads back either the parsed entity or
 * the error. One test checks that the device info goes out with the request and that the main
 * config lands in AppPrefs. The other checks that a reply whose code is not 200 becomes an
 * ApiException.
 */
package com.jalmelio.wallpaper.common.net;

import android.content.Context;

import com.jalmelio.wallpaper.AppHost;
import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.common.net.api.ApiException;
import com.jalmelio.wallpaper.common.net.api.ApiRequests;
import com.jalmelio.wallpaper.common.net.api.MobileInfoInterceptor;
import com.jalmelio.wallpaper.part.enter.bean.MainEntity;
import com.jalmelio.wallpaper.part.home.bean.VideoMeta;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {
    /**
     * Each request appends its method name, and any further parameters, after do=.
     */
    private static final String API = "https://api.vendor.example/v3/json.php?do=";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void mainConfigIsFetchedWithTheDeviceInfoAndStoredInThePrefs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The interceptor needs a context to build the device info it adds to each request.
        MobileInfoInterceptor.getInstance().setContext(context);

        MainEntity main = (MainEntity) request(API + "Main", MainEntity.class);
        AppPrefs prefs = AppPrefs.getInstance(context);
        prefs.saveEntity(main);

        // The last request the server received is the one just made.
        StubServer.Request sent = StubServer.received().get(StubServer.received().size() - 1);
        assertTrue(sent.param("mobileInfo"), sent.param("mobileInfo").contains("\"package\":\"" + context.getPackageName() + "\""));
        assertEquals("今日更新：12 个视频壁纸", prefs.getChannel().newest.toast);
        assertTrue(prefs.getSearch().prefix.endsWith("&keyword="));
        assertTrue(prefs.getApps().launcher.downurl.endsWith("/media/app.apk"));
        assertTrue(prefs.getString("white_list_url").endsWith("/media/whitelist.html"));
    }

    @Test
    public void envelopeWithAnotherCodeThan200FailsWithTheServersMessage() throws Exception {
        // Id 0 makes the server answer with code 404 inside the envelope.
        ApiException error = (ApiException) request(API + "Video.Detail&id=0", VideoMeta.class);

        assertEquals(404, error.getCode());
        assertEquals("no video 0", error.getMessage());
        // As the list screens hand it on for display.
        ApiException shown = new ApiException(error, RuntimeEnvironment.getApplication());
        assertEquals(404, shown.getCode());
        assertEquals("no video 0", shown.getMessage());
    }

    /**
     * Subscribes one setter for both the value and the error, so the result is whichever arrives:
     * the parsed object or the Throwable. Callers cast it to what they expect.
     */
    private static Object request(String url, Class<?> type) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        ApiRequests.request(url, type).subscribe(result::set, result::set);
        AppHost.waitFor(() -> result.get() != null, 5000);
        return result.get();
    }
}
