/*
 * Robolectric tests of start-up. The splash must hand over to home between 1400 and 1500 ms. Home
 * must show the app name with no back button, size its cards from the screen height and request
 * the camera. Back must take two presses to leave home.
 */
package com.solradex.ssev.smartscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solradex.ssev.smartscanner.au.SdfMainActivity;
import com.solradex.ssev.smartscanner.au.SpvWelcomeActivity;
import com.solradex.ssev.smartscanner.au.SsrResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensHomeAfterItsDelayAndFinishes() {
        SpvWelcomeActivity splash = Robolectric.buildActivity(SpvWelcomeActivity.class).setup().get();
        // Idling 1400 ms and then 100 ms more pins the splash delay to after 1400 ms and at most
        // 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SdfMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeHasAppTitleNoBackArrowCardsSizedToScreenAndAsksForCamera() {
        SdfMainActivity home = Robolectric.buildActivity(SdfMainActivity.class).setup().get();
        // Child 1 of the title bar is the title TextView and child 0 is the back button, matching
        // the order in which SxcTitleBar adds them.
        assertEquals(home.getString(R.string.app_name), ((TextView) home.titleBar.getChildAt(1)).getText().toString());
        assertEquals(View.GONE, home.titleBar.getChildAt(0).getVisibility());
        // The expected card height is 24 percent of the system screen height, truncated: a 1920 px
        // screen gives 460.8, so 460.
        int height = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.24f);
        assertEquals(height, home.findViewById(R.id.scan_card).getLayoutParams().height);
        assertEquals(height, home.findViewById(R.id.ce_card).getLayoutParams().height);
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void homeLeavesOnlyOnSecondBackPress() {
        SdfMainActivity home = Robolectric.buildActivity(SdfMainActivity.class).setup().get();
        // The first press only shows the toast; the second press must finish the screen.
        home.onBackPressed();
        assertEquals(home.getString(R.string.press_back_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void titleBarBackArrowClosesScreen() {
        SsrResultActivity result = Robolectric.buildActivity(SsrResultActivity.class).setup().get();
        // Clicking child 0 fires the back button's listener, which is expected to finish the
        // screen.
        result.titleBar.getChildAt(0).performClick();
        assertTrue(result.isFinishing());
    }
}
