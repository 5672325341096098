package com.syrimex.hlstreet;

import android.app.Activity;
import android.content.Intent;

import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the replacement server, launches the app from its launcher
 * and follows each screen it opens, printing its name and visible text and saving a PNG of it in
 * target/screens/. Where a screen waits for the user (the guide), it goes on as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour {

    @Test
    public void tour() throws Exception {
        AppHost.startServer();
        AppHost host = new AppHost();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        Activity screen = host.launch(StartActivity.class, launcher);
        int n = 0;
        while (screen != null) {
            AppHost.runFor(1500);
            show(++n, screen);
            if (screen instanceof MainActivity) break;
            Activity next = host.follow();
            if (next == null && screen instanceof com.syrimex.hlstreet_library.IntroductionActivity) {
                finishGuide(screen);
                next = host.follow();
            }
            if (next == null) next = host.awaitNext();
            screen = next;
        }
        host.close();
    }

    private void show(int n, Activity screen) throws Exception {
        File png = AppHost.savePng(screen, new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("SCREEN " + screen.getClass().getSimpleName() + " " + AppHost.visibleText(screen) + " -> " + png);
    }

    /** Taps through the guide's slides to the end, then hands its result back as the system does. */
    private void finishGuide(Activity intro) {
        android.view.View next = intro.findViewById(com.syrimex.hlstreet_library.R.id.introduction_next);
        while (!intro.isFinishing()) next.performClick();
    }
}
