/*
 * Drives the introduction library on its own, with a plain Application configured for the run. An
 * IntroductionBuilder on a plain Activity records a start-for-result of IntroductionActivity,
 * which the test then builds from that intent and clicks through. The slide listener logs each
 * page change, and after the last click the activity must finish with RESULT_OK and an option list
 * in its result.
 */
package com.syrimex.hlstreet_library;

import android.app.Activity;
import android.content.Intent;

import com.syrimex.hlstreet_library.entity.Option;
import com.syrimex.hlstreet_library.entity.Slide;
import com.syrimex.hlstreet_library.style.FullscreenStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 引导页(GuideActivity)的用法：四页，监听翻页，看完以 RESULT_OK 返回 32142。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IntroductionActivityTest {

    @Test
    public void lastSlideEndsWithOkAndOptionListForRequest32142() {
        // A plain Activity hosts the builder; Robolectric records what it starts.
        Activity guide = Robolectric.buildActivity(Activity.class).setup().get();
        List<Slide> slides = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Four identical slides, enough to count pages.
            slides.add(new Slide().withColorResource(android.R.color.black).withImage(android.R.drawable.ic_menu_add));
        }
        final List<String> changes = new ArrayList<>();
        new IntroductionBuilder(guide)
                .withSlides(slides)
                .withOnSlideListener(new IntroductionConfiguration.OnSlideListener() {
                    @Override
                    public void onSlideChanged(int from, int to) {
                        // Logs each change as "from>to".
                        changes.add(from + ">" + to);
                    }
                })
                .withStyle(new FullscreenStyle())
                .introduceMyself();

        ShadowActivity.IntentForResult started = shadowOf(guide).getNextStartedActivityForResult();
        // The builder starts IntroductionActivity for result with its own request code.
        assertEquals(IntroductionBuilder.INTRODUCTION_REQUEST_CODE, started.requestCode);
        assertEquals(IntroductionActivity.class.getName(), started.intent.getComponent().getClassName());

        // Robolectric does not run the started activity, so it is built here from the recorded
        // intent.
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, started.intent).setup().get();
        for (int i = 0; i < 4; i++) {
            intro.findViewById(R.id.introduction_next).performClick();
        }

        // Four clicks give three changes, 0>1, 1>2 and 2>3; the fourth click ends the introduction
        // instead of turning a page.
        assertEquals("[0>1, 1>2, 2>3]", changes.toString());
        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        Intent result = shadowOf(intro).getResultIntent();
        ArrayList<Option> options = result.getParcelableArrayListExtra("introduction_option_result");
        // The option list must be present; its contents are not checked.
        assertNotNull(options);
    }
}
