package com.syrimex.hlstreet.start;

import android.content.Intent;
import android.webkit.WebView;

import com.syrimex.hlstreet.AppHost;
import com.syrimex.hlstreet.R;
import com.syrimex.hlstreet.activity.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * WebActivity opens the address it is given under its title. Robolectric's WebView fetches
 * nothing: the test keeps to the address the WebView was asked to load.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.close();
    }

    private WebActivity open(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("title", title);
        // The explicit intent carries both extras into the activity; tearDown closes it.
        return host.launch(WebActivity.class, intent);
    }

    @Test
    public void opensTheAddressWithTheTitleAddingHttpWhereItHasNone() {
        WebActivity web = open("points.example/mobile/points_mall/index/", "积分商城");
        assertEquals("积分商城", String.valueOf(web.getSupportActionBar().getTitle()));
        WebView view = web.findViewById(R.id.web_webview);
        assertEquals("http://points.example/mobile/points_mall/index/", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void keepsAnAddressThatHasItsScheme() {
        // An empty title is allowed; only the address is checked.
        WebView view = (WebView) open("https://app.example/mobile/information/help_center", "").findViewById(R.id.web_webview);
        assertEquals("https://app.example/mobile/information/help_center", shadowOf(view).getLastLoadedUrl());
    }
}
