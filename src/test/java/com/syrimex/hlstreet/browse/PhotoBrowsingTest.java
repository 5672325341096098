/*
 * Robolectric test of PhotoBrowsingActivity opened directly with three photo URLs on the local
 * AppHost server and a start index. It checks that the action bar title follows the pager's
 * position, then uses the save menu item and looks for the saved file of the photo on screen.
 */
package com.syrimex.hlstreet.browse;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.PhotoBrowsingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo browser: opens at the photo given, swipes, saves the one shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoBrowsingTest {

    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void swipesFromThePhotoGivenAndSavesTheOneShown() {
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 1; i <= 3; i++)
            photos.add("http://127.0.0.1:" + AppHost.PORT + "/oss/hlstreet/goods/2026120112000005" + i + "_640x480_1.3333.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoBrowsingActivity.class)
                .putStringArrayListExtra("photoList", photos).putExtra("nowPosition", 1);
        PhotoBrowsingActivity a = host.launch(PhotoBrowsingActivity.class, intent);
        ViewPager pager = a.findViewById(R.id.photo_browsing_pager);
        try {
            // The title is the 1-based position over the count: index 1 of 3 reads 2/3张. On
            // timeout the rethrow adds the pager item and width to help diagnose a pager that
            // never laid out.
            AppHost.until(() -> "2/3张".equals(String.valueOf(a.getSupportActionBar().getTitle())));
        } catch (AssertionError e) {
            throw new AssertionError("title " + a.getSupportActionBar().getTitle() + " item " + pager.getCurrentItem() + " w " + pager.getWidth());
        }
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());

        // false skips the smooth scroll, so the page changes without waiting on an animation.
        pager.setCurrentItem(2, false);                                   // on to the next
        AppHost.until(() -> "3/3张".equals(String.valueOf(a.getSupportActionBar().getTitle())));

        shadowOf(a).clickMenuItem(R.id.action_ok);                        // 保存
        AppHost.until(() -> Browse.shows(a, "保存成功"));
        // The test expects the file under external storage when it is mounted, and otherwise under
        // the app's files directory.
        File pictures = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory() : a.getFilesDir();
        // The file name is the last path segment of the third URL, the photo on screen.
        File saved = new File(pictures, "hlstreet/picture/20261201120000053_640x480_1.3333.jpg");
        assertTrue(saved.length() > 0);
    }
}
