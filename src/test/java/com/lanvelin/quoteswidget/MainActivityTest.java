/*
 * Robolectric tests of the main screen and the screens it opens: the six tabs with a title per
 * page, the privacy policy that blocks a first launch until it is accepted, the in-app web viewer,
 * and the Habits tab's store link. Each test drives activities through the inherited launch,
 * showTab and click helpers. Started screens are read from the intents the shadow activity
 * records, then built from those intents where the test goes further.
 */
package com.lanvelin.quoteswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;

import com.lanvelin.quoteswidget.classes.AppManager;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithTheSixTabsAndTitlesEachPage() {
        launch();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] names = {"Feed", "Quotes", "Favorites", "Settings", "Widget", "Habits"};
        assertEquals(names.length, tabs.getTabCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText());
        }
        // Index 4 is the Widget tab, as the names array gives; its page sets the action bar title
        // to Widget Options, not the tab text.
        showTab(4);
        assertEquals("Widget Options", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void privacyPolicyOpensUntilAccepted() {
        // Clearing every stored value makes this a first launch, with no privacy flag, so
        // MainActivity opens PrivacyPolicy.
        stored().edit().clear().commit();
        launch();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), opened.getComponent().getClassName());

        // Robolectric only records the intent, so the policy screen is built from it by hand.
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, opened).setup().get();
        assertEquals("file:///android_asset/html/privacy.html", shadowOf((android.webkit.WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
        click(policy.findViewById(R.id.accept_button));
        // Accepting stores privacy as "1" in AppManager's local storage, and the second launch
        // below relies on that value to skip the policy.
        assertEquals("1", AppManager.readLocally(AppManager.localStorage, "privacy"));
        assertTrue(policy.isFinishing());

        launch();
        // A null intent means nothing was started on this launch.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void webViewerLoadsTheLinkAndCloses() {
        Intent intent = new Intent().putExtra("link", "https://quotewidget.example/blog/post01");
        WebviewActivity viewer = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView web = viewer.findViewById(R.id.webview);
        assertEquals("https://quotewidget.example/blog/post01", shadowOf(web).getLastLoadedUrl());
        // Calls the WebViewClient directly with a main-frame GET request for a second link. This
        // checks that a followed link loads in the same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("https://quotewidget.example/blog/post02");
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
        assertEquals("https://quotewidget.example/blog/post02", shadowOf(web).getLastLoadedUrl());
        click(viewer.findViewById(R.id.close_button));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void habitsTapAsksForTheStorePage() {
        launch();
        showTab(5);
        click(activity.findViewById(R.id.image2));
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The Habits image asks for the store page through a market: URI, checked here as the
        // intent's data.
        assertEquals(Uri.parse("market://details?id=app.habitus.challenges"), store.getData());
    }
}
