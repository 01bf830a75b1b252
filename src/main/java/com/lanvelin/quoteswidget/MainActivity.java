/*
 * Hosts the app's six pages in a tabbed ViewPager and sets up the shared AppManager state those
 * pages use. onCreate first stores the activity as AppManager.context and opens the two
 * SharedPreferences files, before anything reads them. It then opens PrivacyPolicy while no
 * "privacy" value is stored, builds the pager and tabs, and calls AppManager.initiate last. Google
 * sign-in results come back through onActivityResult and are passed to AppManager. The rewarded
 * video ad, when present, follows the activity's resume, pause and destroy.
 */
package com.lanvelin.quoteswidget;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.lanvelin.quoteswidget.classes.AppManager;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to pick out the sign-in result. It is public and
     * static so other classes can use the same value.
     */
    public static int RC_SIGN_IN = 111;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must come before the readLocally call below and before any fragment calls
        // updateWidgetChange, which builds its Intent from this context.
        AppManager.context = MainActivity.this;

        AppManager.sharedPreferences = getSharedPreferences("urlCache", MODE_PRIVATE);
        AppManager.localStorage = getSharedPreferences("localStorage", MODE_PRIVATE);

        if (AppManager.readLocally(AppManager.localStorage,
                "privacy") == null) {
            // PrivacyPolicy is opened on each launch until it stores "privacy", and MainActivity
            // keeps building underneath it.
            startActivity(new Intent(MainActivity.this, PrivacyPolicy.class));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Daily Inspiration");
        setSupportActionBar(toolbar);
        try {
            // The toolbar is registered and then hidden. The try covers a null action bar.
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        // Keeps up to 3 pages on each side alive. From page 1, pages 0 to 4 stay created,
        // including the Widget page.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page change, including a tap on a tab, requests an interstitial ad before
                // the title is changed.
                AppManager.showInterstitialAd();

                switch (position) {
                    case 0:
                        getSupportActionBar().setTitle("Daily Inspiration");
                        break;
                    case 1:
                        getSupportActionBar().setTitle("Browse Quotes");
                        break;
                    case 2:
                        getSupportActionBar().setTitle("Favorite Quotes");
                        break;
                    case 3:
                        getSupportActionBar().setTitle("Settings");
                        break;
                    case 4:
                        getSupportActionBar().setTitle("Widget Options");
                        break;
                    case 5:
                        getSupportActionBar().setTitle("Habits");
                        break;
                }
            }
        });

        AppManager.initiate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Feed";
                case 1:
                    return "Quotes";
                case 2:
                    return "Favorites";
                case 3:
                    return "Settings";
                case 4:
                    return "Widget";
                case 5:
                    return "Habits";
            }

            // Positions outside 0 to 5 fall back to the superclass title.
            return super.getPageTitle(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return FragmentFeed.newInstance();
                case 1:
                    return FragmentBrowse.newInstance();
                case 2:
                    return FragmentCustom.newInstance();
                case 3:
                    return FragmentSettings.newInstance();
                case 4:
                    return FragmentWidget.newInstance();
                case 5:
                    return FragmentHabits.newInstance();
            }
            // Returns null only for positions outside the 0 to 5 range that getCount allows.
            return null;
        }

        @Override
        public int getCount() {
            // Must match the six cases in getItem and getPageTitle.
            return 6;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // Extracts the account from the returned Intent. getResult throws ApiException when
            // sign-in failed, and that case is only logged.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                AppManager.firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.w("A", "Google sign in failed", e);
            }
        }
    }

    @Override
    protected void onResume() {
        // The ad exists only after AppManager creates it, so each lifecycle hook checks for null
        // before forwarding the call.
        if (AppManager.mRewardedVideoAd != null) {
            AppManager.mRewardedVideoAd.resume(this);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (AppManager.mRewardedVideoAd != null) {
            AppManager.mRewardedVideoAd.pause(this);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (AppManager.mRewardedVideoAd != null) {
            AppManager.mRewardedVideoAd.destroy(this);
        }

        super.onDestroy();
    }
}
