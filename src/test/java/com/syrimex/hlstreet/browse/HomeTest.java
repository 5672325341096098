/*
 * Robolectric tests of the home tab in MainActivity, run against the local server that AppHost
 * starts before each test. Each test launches the activity through its own AppHost, then waits in
 * feed() until the home list's adapter holds an exact row count, with the carousel as row 0. The
 * tests tap carousel pages, photos, avatars and rows, and read each resulting Intent from
 * AppHost.nextStarted. Server-side changes are made with AppHost.post and bypass the UI, so only
 * an InfoEvent, a pull or paging can bring them onto the screen.
 */
package com.syrimex.hlstreet.browse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.GoodsInformationActivity;
import com.syrimex.hlstreet.activity.MainActivity;
import com.syrimex.hlstreet.activity.PersonalInformationActivity;
import com.syrimex.hlstreet.activity.PhotoBrowsingActivity;
import com.syrimex.hlstreet.activity.TopicInformationActivity;
import com.syrimex.hlstreet.activity.WebActivity;
import com.syrimex.hlstreet.event.InfoEvent;
import com.syrimex.hlstreet.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.bgabanner.BGABanner;
import de.greenrobot.event.EventBus;
import greendao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home tab: carousel, feed, photo and avatar taps, paging, reload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    /**
     * JUnit makes a new test instance for each test method, so each test launches through its own
     * host, which tearDown closes.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // The server is started before any launch so the activity's first requests have something
        // to reach.
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Polls until the adapter exists and holds exactly rows items. On timeout it rethrows with the
     * count actually seen, or -1 when no adapter was set yet, so a failure shows how far loading
     * got.
     */
    private RecyclerView feed(MainActivity main, int rows) {
        RecyclerView rv = Browse.list(main.findViewById(R.id.fragment_home_rcv), R.id.fragment_home_rcv);
        try {
            AppHost.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        } catch (AssertionError e) {
            throw new AssertionError("rows " + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()));
        }
        return rv;
    }

    /**
     * Rows use two layouts: single-picture rows carry the single_description view and the others
     * carry description. findViewById returns null for an absent id, which picks the fallback.
     * Names read as title, two spaces, then description.
     */
    private static String name(View row) {
        TextView single = row.findViewById(R.id.fragment_home_item_single_description);
        return (single != null ? single : (TextView) row.findViewById(R.id.fragment_home_item_description)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeShowsCarouselAndFeedAndOpensWhatIsTapped() throws Exception {
        User me = AppHost.signIn("13800000001");
        MainActivity main = host.launch(MainActivity.class);
        // the banner and all eight goods, newest first, and no footer: one page is the end
        RecyclerView rv = feed(main, 9);
        assertEquals("《三体》全集  三本都在，书页干净", name(Browse.row(rv, 1)));
        assertEquals("iPhone 6 16G 金色  自用一年，无拆无修，配原装充电器", name(Browse.row(rv, 8)));

        // the carousel: goods, thread, web page by type
        BGABanner banner = (BGABanner) Browse.row(rv, 0);
        // BGABanner keeps its page views in the private mViews field; reading it by reflection
        // lets each page be clicked directly, without swiping.
        Field f = BGABanner.class.getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> pages = (List<View>) f.get(banner);
        assertEquals(3, pages.size());
        pages.get(0).performClick();
        Intent i = AppHost.nextStarted(main);
        assertEquals(GoodsInformationActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("goods_id", -1));
        pages.get(1).performClick();
        i = AppHost.nextStarted(main);
        assertEquals(TopicInformationActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2L, i.getLongExtra("thread_id", -1));
        pages.get(2).performClick();
        i = AppHost.nextStarted(main);
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getStringExtra("url").endsWith("/oss/hlstreet/carousal/home3_750x300_2.5000.jpg"));

        // goods 5 (three pictures): the second picture opens the browser there
        View row = Browse.row(rv, 4);
        assertEquals("佳能 EOS 600D 单反  带18-55镜头，快门一万次左右", name(row));
        RecyclerView strip = row.findViewById(R.id.fragment_home_item_ivgroups);
        // The strip is measured and laid out at its layout-param size so that it creates the view
        // holders that findViewHolderForAdapterPosition looks up.
        strip.measure(View.MeasureSpec.makeMeasureSpec(strip.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(strip.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, strip.getMeasuredWidth(), strip.getMeasuredHeight());
        assertEquals(3, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fragment_home_item_item_iv).performClick();
        i = AppHost.nextStarted(main);
        assertEquals(PhotoBrowsingActivity.class.getName(), i.getComponent().getClassName());
        // The browser is told to open at the tapped index 1 and is given all three URLs, not just
        // the tapped one.
        assertEquals(1, i.getIntExtra("nowPosition", -1));
        assertEquals(3, i.getStringArrayListExtra("photoList").size());
        assertTrue(i.getStringArrayListExtra("photoList").get(1).endsWith("/oss/hlstreet/goods/20261201120000052_640x480_1.3333.jpg"));
        // the poster's avatar opens the poster's profile: it is mine
        row.findViewById(R.id.fragment_home_item_header).performClick();
        i = AppHost.nextStarted(main);
        assertEquals(PersonalInformationActivity.class.getName(), i.getComponent().getClassName());
        // The extra holds the signed-in user's id as a string, and isMe is true because the poster
        // is the viewer.
        assertEquals(String.valueOf(me.getUser_id()), i.getStringExtra("member_id"));
        assertTrue(i.getBooleanExtra("isMe", false));
        // a row opens its goods
        row.performClick();
        assertEquals(5, AppHost.nextStarted(main).getIntExtra("goods_id", -1));

        // a single picture (goods 8) opens the browser on it; the avatar of another member
        row = Browse.row(rv, 1);
        row.findViewById(R.id.fragment_home_item_single_photo).performClick();
        i = AppHost.nextStarted(main);
        assertEquals(0, i.getIntExtra("nowPosition", -1));
        assertEquals(1, i.getStringArrayListExtra("photoList").size());
        row.findViewById(R.id.fragment_home_item_single_header).performClick();
        i = AppHost.nextStarted(main);
        // The default of true makes a missing extra fail this check instead of passing.
        assertEquals("4", i.getStringExtra("member_id"));
        assertFalse(i.getBooleanExtra("isMe", true));
    }

    @Test
    public void feedPagesToItsEndAndReloadsOnInfoEventAndPull() throws Exception {
        User me = AppHost.signIn("13800000001");
        Browse.publish(me, "新宝贝", 13);                        // 21 goods: a page of 20 and one more
        MainActivity main = host.launch(MainActivity.class);
        // 22 rows: banner, 20 goods of page 1, and the footer.
        RecyclerView rv = feed(main, 1 + 20 + 1);                 // banner, page 1, footer
        Browse.row(rv, 21);                                         // scrolled to the footer: page 2 comes
        // The wait ends once position 21 no longer has the Integer.MAX_VALUE view type that stands
        // for the footer, meaning page 2's goods have replaced it.
        AppHost.until(() -> rv.getAdapter().getItemViewType(21) != Integer.MAX_VALUE);
        assertEquals("iPhone 6 16G 金色  自用一年，无拆无修，配原装充电器", name(Browse.row(rv, 21)));
        // Running on for 300 ms gives any extra page request time to land, so the count below
        // would catch a load past the end.
        AppHost.runFor(300);
        assertEquals(1 + 21, rv.getAdapter().getItemCount());       // the end: no footer, no more loads

        // goods deleted elsewhere: InfoEvent reloads page 1
        AppHost.post("member_goods/deleteGoods", "token", me.getToken(), "goods_id", "21");
        EventBus.getDefault().post(new InfoEvent(true));
        // The newest goods now has an empty description, so its name is the title followed by two
        // spaces.
        AppHost.until(() -> name(Browse.row(rv, 1)).equals("新宝贝11  "));

        // another one gone: a pull on the list's top reloads it
        AppHost.post("member_goods/deleteGoods", "token", me.getToken(), "goods_id", "20");
        // Scrolling back to row 0 puts the list at its top; SwipeRefreshLayout starts a pull only
        // when its child cannot scroll further up.
        Browse.row(rv, 0);
        pull(main, (View) rv.getParent());
        AppHost.until(() -> name(Browse.row(rv, 1)).equals("新宝贝10  "));
        // The reload has to end the spinner, not just replace the rows.
        assertFalse(((SwipeRefreshLayout) rv.getParent()).isRefreshing());
    }

    @Test
    public void aRefreshAndALoadMoreAnsweredTogetherEachKeepTheirOwnKind() {
        MainActivity main = host.launch(MainActivity.class);
        RecyclerView rv = feed(main, 9);
        // Each fragment is checked and the last HomeFragment found is used; the test then calls
        // its methods directly.
        HomeFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        // both answers are handled before the refresh's rows are parsed and posted
        List<Runnable> parsing = new ArrayList<>();
        // Each AsyncTask's work is captured in parsing instead of being run, so the polls below
        // count answers that have arrived but are not yet parsed.
        ShadowPausedAsyncTask.overrideExecutor(parsing::add);
        home.onRefresh();
        AppHost.until(() -> parsing.size() == 1);
        home.loadMore(8);
        AppHost.until(() -> parsing.size() == 2);
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The captured parses run in arrival order, refresh first and then load-more, so each must
        // be handled as the kind of request it answered.
        parsing.forEach(Runnable::run);
        AppHost.runFor(300);
        // If the empty page-2 answer were taken as a refresh, page 1 would be wiped and the count
        // would not be 9.
        assertEquals(9, rv.getAdapter().getItemCount());            // page 1 replaced, the empty page 2 added
    }

    /**
     * A finger drawn down the list's top: the layout starts refreshing. Its listener is called when
     * the spinner's animation ends, which Robolectric never draws, so the test calls it then.
     */
    private static void pull(MainActivity main, View swipe) {
        // Every event shares the down time t. Moves step from y 10 to 580 in 30-pixel steps, 20
        // moves with event times t+10 to t+580, and end with an up at y 600 and t+700: a 590-pixel
        // drag down the middle.
        long t = android.os.SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 10; y <= 600; y += 30)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // This checks that the gesture alone started the refresh before onRefresh is called by
        // hand.
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) ((HomeFragment) f).onRefresh();
    }
}
