package com.solradex.ssev.smartscanner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solradex.ssev.smartscanner.au.BaseActivity;
import com.solradex.ssev.smartscanner.au.SpvWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app with Robolectric as its host (not part of the test run): launches the splash as
 * the launcher would, lets its 1.5 s pass, starts the screen it asked for and prints it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SpvWelcomeActivity splash = Robolectric.buildActivity(SpvWelcomeActivity.class, launch).setup().get();
        System.out.println("In front: SpvWelcomeActivity (splash)");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends BaseActivity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(BaseActivity.class);
        BaseActivity front = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("In front: " + screen.getSimpleName() + ", title: " + ((TextView) front.titleBar.getChildAt(1)).getText()
                + (splash.isFinishing() ? "; the splash is finished" : ""));
    }
}
