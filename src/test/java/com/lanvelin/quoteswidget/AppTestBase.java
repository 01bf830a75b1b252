package com.lanvelin.quoteswidget;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.lanvelin.quoteswidget.classes.AppManager;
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

    @Before
    public void startStandIns() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        QuoteApiServer.start(new URL(RuntimeEnvironment.getApplication().getString(R.string.main_api_url)).getPort());
        FirebaseAuth.getInstance().signOut();
        BillingClient.storeProducts.clear();
        BillingClient.storePurchases.clear();
    }

    protected ActivityController<MainActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return controller;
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
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /** Lays out a list so that its rows exist, and taps the view. */
    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
