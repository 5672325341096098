/*
 * Robolectric tests of the category grid on MainActivity's second page and of ResultActivity,
 * whose list loads only after a location fix. setUp grants location permissions, enables both
 * providers on the shadow LocationManager and calls Browse.appReady. locate() sets the geocoder's
 * answer and then simulates a network fix. The drop-downs are driven by choose(), which opens a
 * ToggleButton's popup and taps one entry per column. SelectView is also tested on its own with
 * hand-built province, city and area models.
 */
package com.syrimex.hlstreet.browse;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.ResultActivity;
import com.syrimex.hlstreet.model.AreaModel;
import com.syrimex.hlstreet.model.CityModel;
import com.syrimex.hlstreet.model.PrivanceModel;
import com.syrimex.hlstreet.widget.SelectView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import greendao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Categories, search results with their drop-downs, and the location that pre-fills the place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResultTest {

    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the system LocationManager, set in setUp. locate() uses it to deliver fixes,
     * and the tests use it to count registered listeners.
     */
    private ShadowLocationManager location;

    @Before
    public void setUp() {
        AppHost.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Both providers are enabled, yet placeComesFromTheDeviceAndARowOpensItsGoods expects a
        // listener on the network provider only.
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Browse.appReady();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The results for all categories, as the last icon of the category grid opens them. */
    private Intent all() {
        // gc_id -1 is what the last grid icon sends, as categoryGridOpensResultsForItsCategory
        // checks.
        return new Intent(app, ResultActivity.class).putExtra("gc_id", -1);
    }

    /** The device reports a position; the geocoder names its place. */
    private void locate(double lat, double lng, String province, String city, String district) {
        // The geocoder's answer is set before the fix, so it is ready when the fix arrives.
        AppHost.geocode(province, city, district);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The fix reaches only listeners already registered, which is why callers wait before
        // calling this.
        location.simulateLocation(l);
    }

    private void locateInXihu() {
        // The 100 ms wait lets the activity register its location listener first; a fix delivered
        // earlier would reach no one.
        AppHost.runFor(100);
        locate(30.2604, 120.1310, "浙江省", "杭州市", "西湖区");
    }

    /**
     * Waits for an exact row count; the extra check that the count is above zero means a call with
     * 0 can never succeed.
     */
    private static RecyclerView results(Activity a, int rows) {
        RecyclerView rv = Browse.list(a.findViewById(R.id.result_rcv), R.id.result_rcv);
        AppHost.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows
                && rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /**
     * Rows without a result_item_name view, such as the footer, are skipped, so names lists goods
     * only.
     */
    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView tv = Browse.row(rv, i).findViewById(R.id.result_item_name);
            if (tv != null) out.add(tv.getText().toString());
        }
        return out;
    }

    /** Opens a drop-down and taps the entries with these texts, one after the other. */
    private static void choose(ToggleButton button, String... texts) {
        // The tap opens the popup. The content is laid out at 720 x 1000 so each column has rows
        // to search. The k-th text is sought in the k-th column: province, then city, then area.
        // After each tap the content is laid out again, because a tap fills the next column. With
        // no texts the popup is only opened. A text that is not found leaves hit null and fails on
        // the click.
        button.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 720, 1000);
        int[] lists = {R.id.view_leftselect_rcv_province, R.id.view_leftselect_rcv_city, R.id.view_leftselect_rcv_area};
        for (int k = 0; k < texts.length; k++) {
            RecyclerView rv = content.findViewById(lists[k]);
            View hit = null;
            for (int i = 0; i < rv.getAdapter().getItemCount() && hit == null; i++) {
                View row = Browse.row(rv, i);
                if (((TextView) row.findViewById(R.id.view_select_item_tv)).getText().toString().equals(texts[k])) hit = row;
            }
            hit.findViewById(R.id.view_select_item_ll).performClick();
            content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 720, 1000);
        }
    }

    @Test
    public void categoryGridOpensResultsForItsCategory() {
        MainActivity main = host.launch(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        RecyclerView grid = main.findViewById(R.id.search_recyclerview);
        AppHost.until(() -> grid.getAdapter() != null);
        // 17 icons: index 0 sends gc_id 1 and index 16, the last, sends -1.
        assertEquals(17, grid.getAdapter().getItemCount());
        Browse.row(grid, 0).findViewById(R.id.searchfragment_item_iv).performClick();
        Intent i = AppHost.nextStarted(main);
        assertEquals(ResultActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("gc_id", 0));
        Browse.row(grid, 16).findViewById(R.id.searchfragment_item_iv).performClick();
        assertEquals(-1, AppHost.nextStarted(main).getIntExtra("gc_id", 0));       // the last icon: all

        Browse.row(grid, 14).findViewById(R.id.searchfragment_item_iv).performClick();   // 图书文体
        // follow() gives the ResultActivity that the tap started, so its views can be read.
        Activity result = host.follow();
        assertEquals("图书文体", ((ToggleButton) result.findViewById(R.id.result_spinner_class)).getText().toString());
        AppHost.runFor(100);
        // A fix in Beijing's Chaoyang district leaves one goods in this category.
        locate(39.9215, 116.4433, "北京市", "北京市", "朝阳区");
        results(result, 1);
        assertEquals(Collections.singletonList("《三体》全集"), names(Browse.list(result.findViewById(R.id.result_rcv), R.id.result_rcv)));

        // its drop-down, closed untouched, still holds that category
        ToggleButton category = result.findViewById(R.id.result_spinner_class);
        // Open, close untouched, open again: the child column must still show the category picked
        // on the grid, with its all-children entry first.
        choose(category);
        category.performClick();
        choose(category);
        RecyclerView children = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.view_leftselect_rcv_city);
        assertEquals("全部图书文体", ((TextView) Browse.row(children, 0).findViewById(R.id.view_select_item_tv)).getText().toString());
    }

    @Test
    public void aPauseBeforeTheFirstFixStillLoadsTheList() {
        // setup() takes the activity through create, start and resume; pausing and resuming before
        // any fix must not stop the list from loading once the fix comes.
        ActivityController<ResultActivity> c = Robolectric.buildActivity(ResultActivity.class, all()).setup();
        c.pause().resume();                                               // e.g. a call comes in
        locateInXihu();
        results(c.get(), 2);
        // The activity was built here and not through host, so the test ends its lifecycle itself.
        c.pause().stop().destroy();
    }

    @Test
    public void aPictureWhoseRatioIsWrittenShortShowsSquare() throws Exception {
        User me = AppHost.signIn("13800000001");
        // The image name writes its ratio as 1 rather than with decimals like 1.3333, which is the
        // case the test name covers.
        AppHost.post("member_goods/publishGoods", "token", me.getToken(), "name", "方形相框", "gc_id", "100",
                "description", "", "city_name", "杭州市", "area_name", "西湖区", "longitude", "", "latitude", "",
                "condition", "9", "images[]", "goods/20261201120000011_640x640_1.jpg");
        ResultActivity result = host.launch(ResultActivity.class, all());
        locateInXihu();
        // 3 rows: the new goods, which is first, and the two goods already in 西湖区.
        View picture = Browse.row(results(result, 3), 0).findViewById(R.id.result_item_picture);
        assertEquals(picture.getLayoutParams().width, picture.getLayoutParams().height);
    }

    @Test
    public void placeComesFromTheDeviceAndARowOpensItsGoods() {
        ResultActivity result = host.launch(ResultActivity.class, all());
        // the network provider is asked; d.java's GPS part is switched off before it starts
        AppHost.runFor(100);
        // With both providers enabled, only the network provider gets a listener, and no GPS
        // status listener is added.
        assertEquals(1, location.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertEquals(0, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals(0, location.getGpsStatusListeners().size());
        locate(30.2604, 120.1310, "浙江省", "杭州市", "西湖区");
        // Two goods lie in 西湖区, and the address button shows the fix's city.
        RecyclerView rv = results(result, 2);
        assertFalse(Browse.shows(result, "定位失败"));
        assertEquals("杭州市", ((ToggleButton) result.findViewById(R.id.result_spinner_address)).getText().toString());
        assertEquals(java.util.Arrays.asList("佳能 EOS 600D 单反", "iPhone 6 16G 金色"), names(rv));
        // one fix is enough: the listener is taken off
        assertEquals(0, location.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        Browse.row(rv, 0).performClick();
        Intent i = AppHost.nextStarted(result);
        assertEquals(GoodsInformationActivity.class.getName(), i.getComponent().getClassName());
        // The first row is goods 5.
        assertEquals(5, i.getIntExtra("goods_id", -1));
    }

    @Test
    public void aPlaceTheGeocoderCannotNameStillLoadsEverything() {
        ResultActivity result = host.launch(ResultActivity.class, all());
        AppHost.runFor(100);
        // With no names from the geocoder, the screen reports 定位失败, then loads all 8 goods for the
        // whole country.
        AppHost.geocode(null, null, null);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(30.6);
        l.setLongitude(104.1);
        location.simulateLocation(l);
        AppHost.until(() -> Browse.shows(result, "定位失败"));
        results(result, 8);                                              // a second later, no place
        assertEquals("全国", ((ToggleButton) result.findViewById(R.id.result_spinner_address)).getText().toString());
    }

    @Test
    public void dropDownsAndSearchBoxSetTheFilters() {
        ResultActivity result = host.launch(ResultActivity.class, all());
        locateInXihu();
        RecyclerView rv = results(result, 2);
        ToggleButton address = result.findViewById(R.id.result_spinner_address);
        ToggleButton category = result.findViewById(R.id.result_spinner_class);
        ToggleButton sort = result.findViewById(R.id.result_spinner_regex);

        // Choosing the province with its all-cities entry widens the list to 4 goods.
        choose(address, "浙江省", "全浙江省");                           // the province alone
        AppHost.until(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("全浙江省", address.getText().toString());
        assertEquals(java.util.Arrays.asList("山地自行车 27速", "佳能 EOS 600D 单反", "夏季碎花连衣裙", "iPhone 6 16G 金色"), names(rv));

        // 离我最近 orders by distance from the fix, which puts the iPhone first; 最近更新 puts the bike
        // first.
        choose(sort, "离我最近");                                        // nearest to the fix first
        AppHost.until(() -> names(rv).get(0).equals("iPhone 6 16G 金色"));
        assertEquals("离我最近", sort.getText().toString());
        choose(sort, "最近更新");
        AppHost.until(() -> names(rv).get(0).equals("山地自行车 27速"));

        // Three texts pick in all three columns, and the button shows the area.
        choose(address, "北京市", "北京市", "朝阳区");                    // province, city and area
        AppHost.until(() -> names(rv).equals(java.util.Arrays.asList("《三体》全集", "ThinkPad X220 笔记本")));
        assertEquals("朝阳区", address.getText().toString());

        // A child category narrows to one goods; the parent's all-children entry keeps only that
        // parent's goods.
        choose(category, "电脑及配件", "笔记本");                          // a child category
        AppHost.until(() -> names(rv).equals(Collections.singletonList("ThinkPad X220 笔记本")));
        choose(category, "图书文体", "全部图书文体");                      // a whole parent
        AppHost.until(() -> names(rv).equals(Collections.singletonList("《三体》全集")));
        // Resetting place and category brings back all 8 goods.
        choose(address, "全国", "全国");
        choose(category, "全部分类", "全部分类");
        AppHost.until(() -> rv.getAdapter().getItemCount() == 8);

        // the search box starts the screen again with the keyword
        EditText box = result.findViewById(R.id.result_search_et);
        box.setText("单反");
        result.findViewById(R.id.result_search_ok).performClick();
        // The search starts a new ResultActivity with the keyword extra, and it needs its own fix
        // before its list loads.
        Activity again = host.follow();
        assertEquals("单反", again.getIntent().getStringExtra("keyword"));
        locateInXihu();
        RecyclerView rv2 = results(again, 1);
        assertEquals(Collections.singletonList("佳能 EOS 600D 单反"), names(rv2));
    }

    /** The picker's column as laid out in a 720 x 1000 window. */
    private static RecyclerView column(SelectView picker, int id) {
        picker.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 720, 1000);
        return picker.findViewById(id);
    }

    private static void tap(SelectView picker, int id, int row) {
        column(picker, id).getChildAt(row).findViewById(R.id.view_select_item_ll).performClick();
    }

    /**
     * A province without cities gets a null city list, like the sort picker's first entry. The
     * list is returned so calls can nest: province(province(list, "全国"), "浙江省", ...) gives two
     * entries.
     */
    private static ArrayList<PrivanceModel> province(ArrayList<PrivanceModel> list, String name, CityModel... cities) {
        PrivanceModel p = new PrivanceModel();
        p.setPrivanceName(name);
        p.setCityList(cities.length == 0 ? null : new ArrayList<>(java.util.Arrays.asList(cities)));
        list.add(p);
        return list;
    }

    /**
     * The area list is created only when area names are given; a city without them leaves it
     * unset.
     */
    private static CityModel city(String name, String... areas) {
        CityModel c = new CityModel();
        c.setCityName(name);
        if (areas.length > 0) c.setAreaList(new ArrayList<AreaModel>());
        for (String a : areas) {
            AreaModel m = new AreaModel();
            m.setAreaName(a);
            c.getAreaList().add(m);
        }
        return c;
    }

    @Test
    public void thePickerShowsTheColumnsOfTheEntryPicked() {
        ResultActivity result = host.launch(ResultActivity.class, all());
        SelectView picker = new SelectView(result);
        // An empty list must be accepted before real data arrives.
        picker.setAdapter(new ArrayList<PrivanceModel>());                // nothing to pick yet
        // a first entry with no cities, as the sort picker's
        picker.setAdapter(province(province(new ArrayList<>(), "全国"), "浙江省", city("杭州市"), city("宁波市", "海曙区", "江北区")));
        // Picking 浙江省 shows its two cities, and picking 宁波市 shows its two areas.
        tap(picker, R.id.view_leftselect_rcv_province, 1);
        assertEquals(2, column(picker, R.id.view_leftselect_rcv_city).getChildCount());
        tap(picker, R.id.view_leftselect_rcv_city, 1);
        assertEquals(2, column(picker, R.id.view_leftselect_rcv_area).getChildCount());
        // Selecting the first entry, 全国, which has no cities, must hide both the city column and
        // the area column.
        picker.scrollToPositionWhich(0, 0, 0);
        assertEquals(View.GONE, picker.findViewById(R.id.view_leftselect_rcv_city).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.view_leftselect_rcv_area).getVisibility());

        // a first city with no areas
        picker = new SelectView(result);
        // The first city, 杭州市, has no areas; tapping the second city must still show 宁波市's one
        // area.
        picker.setAdapter(province(new ArrayList<>(), "浙江省", city("杭州市"), city("宁波市", "海曙区")));
        tap(picker, R.id.view_leftselect_rcv_city, 1);
        assertEquals(1, column(picker, R.id.view_leftselect_rcv_area).getChildCount());
    }

    @Test
    public void resultsPageToTheEnd() throws Exception {
        User me = AppHost.signIn("13800000001");
        Browse.publish(me, "新宝贝", 19);                                 // 21 goods in 西湖区
        ResultActivity result = host.launch(ResultActivity.class, all());
        locateInXihu();
        // 21 rows: a page of 20 and the footer.
        RecyclerView rv = results(result, 20 + 1);                        // a page and the footer
        Browse.row(rv, 20);
        // The wait ends once position 20 no longer has the Integer.MAX_VALUE footer view type,
        // meaning the next page has replaced the footer.
        AppHost.until(() -> rv.getAdapter().getItemViewType(20) != Integer.MAX_VALUE);
        assertEquals("iPhone 6 16G 金色", ((TextView) Browse.row(rv, 20).findViewById(R.id.result_item_name)).getText().toString());
        AppHost.runFor(300);
        // 21 goods and no footer: the second page was the last.
        assertEquals(21, rv.getAdapter().getItemCount());
    }
}
