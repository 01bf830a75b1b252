/*
 * Base for the Robolectric tests. Before each test it resets sign-in, store purchases and local
 * storage, and starts the local quote API on the port of the app's API URL. launch() then starts
 * MainActivity from the launcher intent. Tests run queued main-looper work with idle(), and use
 * waitFor() for results that a background thread posts back. The helpers find tab pages, list
 * footers and text in the view tree.
 */
package com.lanvelin.quoteswidget;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.PicassoProvider;

import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import quoteapi.QuoteApiServer;

/** Starts the app as the launcher does, with the stand-ins it needs, from a signed-out, unpaid state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startStandIns() throws Exception {
        // Picasso takes its context from this provider, so it must be set up before any screen
        // loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The port is read from the resource URL, so the app's own requests reach this server.
        QuoteApiServer.start(new URL(RuntimeEnvironment.getApplication().getString(R.string.main_api_url)).getPort());
        FirebaseAuth.getInstance().signOut();
        BillingClient.storePurchases.clear();
        // commit() is synchronous, so local storage holds only "privacy" before the app reads it.
        stored().edit().clear().putString("privacy", "1").commit();
    }

    protected static SharedPreferences stored() {
        // This is the same preferences file the app uses as localStorage, so tests can seed it and
        // inspect it. Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("localStorage", 0);
    }

    protected static String stored(String key) {
        return stored().getString(key, null);
    }

    /** The root view of a tab's page. */
    protected View page(int position) {
        // This is the tag format the pager adapter gives its fragments; it resolves only after the
        // pager has created that page.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    /** The Load more button in a list's footer. */
    protected static View loadMore(ListView list) {
        // The footer is the adapter's last position, which is why list counts in the tests are the
        // item count plus one.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.load_more_button);
    }

    /** The view showing the given text, or null. */
    protected static View findText(View view, String text) {
        // The search is depth-first and returns the first match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected void launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    protected void showTab(int position) {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(position, false);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work that a background thread hands to the main thread. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 seconds, and runs queued main-looper tasks between checks
        // so posted UI updates take effect.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void layout(View view) {
        layout(view, 1080, 1920);
    }

    /**
     * Measures with exact specs and then lays out, so list children exist at a phone-sized
     * 1080x1920.
     */
    protected static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
