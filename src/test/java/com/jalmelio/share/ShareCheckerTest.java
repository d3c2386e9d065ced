/*
 * Checks that ShareChecker follows the share-control flag of the MainEntity saved in AppPrefs.
 * With a default entity no exit confirmation is asked; after shareControl is set to 1 and saved
 * again, both shouldConfirmExit and check return true.
 */
package com.jalmelio.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalmelio.wallpaper.common.display.AppPrefs;
import com.jalmelio.wallpaper.part.enter.bean.MainEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareCheckerTest {

    /** Back asks first (exit dialog) only after the main config turned share_control on. */
    @Test
    public void backAsksFirstOnlyWhenTheMainConfigSaysSo() {
        Context context = RuntimeEnvironment.getApplication();
        MainEntity main = new MainEntity();
        AppPrefs.getInstance(context).saveEntity(main);
        assertFalse(ShareChecker.shouldConfirmExit(context));

        // The same entity object is changed and saved again, replacing the state saved before.
        main.shareControl = 1;
        AppPrefs.getInstance(context).saveEntity(main);
        assertTrue(ShareChecker.shouldConfirmExit(context));
        assertTrue(ShareChecker.check(context));
    }
}
