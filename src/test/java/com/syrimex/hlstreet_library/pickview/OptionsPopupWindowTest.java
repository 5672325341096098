/*
 * Builds a three-column province, city and area picker from nested lists. Each city list is
 * indexed by province, and each area list by province and then city. The test presets a selection,
 * reads the current item of each wheel from the popup's content view, and confirms with the submit
 * button to check the reported indices. It then turns the first wheel to see the linked columns
 * reset.
 */
package com.syrimex.hlstreet_library.pickview;

import android.app.Activity;
import android.view.View;

import com.syrimex.hlstreet_library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * 地址选择(省/市/区三列联动)的用法。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OptionsPopupWindowTest {

    @Test
    public void linkedColumnsFollowTheColumnBeforeAndConfirmReportsPositions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> provinces = list("北京", "广东");
        ArrayList<ArrayList<String>> cities = new ArrayList<>();
        cities.add(list("北京"));
        cities.add(list("广州", "深圳"));
        ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();
        // areas is indexed [province][city]. Province 1 (广东), city 1 (深圳) has three areas, so area
        // index 2 is the last one, 宝安区.
        areas.add(new ArrayList<>(Arrays.asList(list("东城区", "西城区"))));
        areas.add(new ArrayList<>(Arrays.asList(list("天河区"), list("南山区", "福田区", "宝安区"))));

        OptionsPopupWindow popup = new OptionsPopupWindow(activity);
        popup.setPicker(provinces, cities, areas, true);
        final int[] selected = new int[3];
        popup.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                selected[0] = options1;
                selected[1] = option2;
                selected[2] = options3;
            }
        });
        // Indices 1, 1, 2 pick 广东, then 深圳 in its city list, then 宝安区 in 深圳's area list, as the
        // two assertions below read back.
        popup.setSelectOptions(1, 1, 2);

        View root = popup.getContentView();
        WheelView cityWheel = root.findViewById(R.id.pickerview_options2);
        WheelView areaWheel = root.findViewById(R.id.pickerview_options3);
        assertEquals("深圳", cityWheel.getAdapter().getItem(cityWheel.getCurrentItem()));
        assertEquals("宝安区", areaWheel.getAdapter().getItem(areaWheel.getCurrentItem()));

        // The popup is shown over the decor view before the click, so the later isShowing check
        // shows that confirming dismisses it.
        popup.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
        root.findViewById(R.id.pickerview_submit).performClick();
        // The listener receives wheel indices, not strings, so they must equal the preset 1, 1, 2.
        assertArrayEquals(new int[]{1, 1, 2}, selected);
        assertFalse(popup.isShowing());

        // 换省份后，市和区回到新省份的第一项
        ((WheelView) root.findViewById(R.id.pickerview_options1)).setCurrentItem(0);
        // Province 0 (北京) has a single city, so the city wheel's adapter shrinks to one item. Both
        // dependent wheels go back to their first entry, 北京 and 东城区.
        assertEquals(1, cityWheel.getAdapter().getItemsCount());
        assertEquals(0, cityWheel.getCurrentItem());
        assertEquals("东城区", areaWheel.getAdapter().getItem(areaWheel.getCurrentItem()));
    }

    /**
     * Copies the items into a resizable ArrayList, the list type setPicker takes.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
