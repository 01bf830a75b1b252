/*
 * Holds the static state that the activity and its tabs share, and runs the app's background work.
 * Quote pages come from an HTTP API through apiRequest, which caches every answer, and reach
 * browseQuotes on the UI thread. Favourites live in savedQuotes, which is mirrored as JSON in
 * localStorage and, for a signed-in user, in a per-user Firestore subcollection. Feed posts are
 * paged from Firestore by date. context, sharedPreferences and localStorage must be set before
 * initiate(), which reads resources, restores favourites, starts the first feed load and sets up
 * ads and billing. Some callbacks check the tab views for null because results can arrive before a
 * tab exists.
 */
package com.lanvelin.quoteswidget.classes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.lanvelin.quoteswidget.BrowseListAdapter;
import com.lanvelin.quoteswidget.CustomListAdapter;
import com.lanvelin.quoteswidget.FeedListAdapter;
import com.lanvelin.quoteswidget.MainActivity;
import com.lanvelin.quoteswidget.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The app's shared state and the work behind the tabs: local storage, the quote API, favourites,
 * the feed, ads, sign-in and billing. MainActivity sets context and both stores, then calls
 * initiate(); the tabs publish their lists and views here.
 */
public class AppManager {

    private static final String TAG = "AppManager";
    private static final String MONTHLY_SUB_SKU = "monthly_subscription";
    /**
     * Sent as the API's limit parameter, so the first page fills at most 5 rows and each Load more
     * adds at most 5.
     */
    private static final int QUOTES_PAGE_SIZE = 5;

    /**
     * Every toast, dialog, inflation, UI-thread post and billing flow here goes through this
     * activity, so it must be set before any other method runs.
     */
    public static Activity context;
    /**
     * Cache of raw API answers, keyed by the full request URL including its query.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * App data: "savedQuotes" as a JSON array and "quotesLimit" as an integer string.
     */
    public static SharedPreferences localStorage;

    /**
     * Both are filled from string resources by initiate() and read by getQuotes on every request.
     */
    public static String mainAPIUrl;
    public static String apiToken;

    // The tabs' adapters hold these lists, so they are refilled, never replaced.
    public static final ArrayList<QuoteItem> browseQuotes = new ArrayList<>();
    public static final ArrayList<QuoteItem> savedQuotes = new ArrayList<>();
    public static final ArrayList<PostItem> feedPosts = new ArrayList<>();

    /**
     * The tabs publish these when their views are built; until then they are null.
     */
    public static BrowseListAdapter browseListAdapter;
    public static ListView browseListView;
    public static CustomListAdapter customListAdapter;
    public static ListView customListView;
    public static FeedListAdapter feedListAdapter;
    public static ListView feedListView;
    /**
     * Root view that updateUI searches for the sign-in button and the user line, so it must be set
     * before updateUI is called.
     */
    public static View settingsFragment;

    public static FirebaseAuth mAuth;
    public static FirebaseAnalytics mAnalytics;
    public static FirebaseFirestore firestore;
    public static RewardedVideoAd mRewardedVideoAd;
    private static InterstitialAd mInterstitialAd;

    private static BillingClient billingClient;
    /**
     * Stays null until the store answers the details query; purchaseSubscription needs a non-null
     * value.
     */
    public static SkuDetails skuMonthlySub;
    /**
     * initiateBilling resets this to false, and checkSubscription only ever sets it to true.
     */
    public static boolean hasSubscription = false;

    /**
     * The tag of the last getQuotes call with a tag; a null-tag call pages within it.
     */
    private static String quotesTag;
    /**
     * The page number last applied to browseQuotes; it is updated only after a page arrives.
     */
    private static int quotesPage;

    /**
     * Returns null when the key has never been written.
     */
    public static String readLocally(SharedPreferences preferences, String key) {
        return preferences.getString(key, null);
    }

    /**
     * apply() writes to disk in the background, but later reads of the same preferences see the
     * new value at once.
     */
    public static void writeLocally(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void initiate() {
        mainAPIUrl = context.getString(R.string.main_api_url);
        apiToken = context.getString(R.string.api_token);

        mAnalytics = FirebaseAnalytics.getInstance(context);
        mAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        // Favourites are restored before anything else can add to savedQuotes, because
        // readQuotesLocally clears the list first.
        readQuotesLocally();
        // feedPosts is final and only ever appended to, so a second initiate() would duplicate
        // posts without this clear.
        feedPosts.clear();
        // Long.MAX_VALUE as the cursor starts after every possible date, so this fetches the 20
        // newest posts.
        firestoreGetPosts(Long.MAX_VALUE, 20);

        MobileAds.initialize(context, context.getString(R.string.admob_app_id));
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem reward) {
                // The reward amount is added to the stored limit; for example, amount 2 on a limit
                // of 0 gives 2.
                changeQuotesLimit(reward.getAmount());
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // A rewarded video plays only once, so the next one is requested as soon as this
                // one closes.
                loadRewardedVideoAd();
            }
        });
        loadRewardedVideoAd();

        initiateBilling();
    }

    // Quotes

    public static List<String> getQuotesCategories() {
        // The order matters: a tag's index in this list is its position in the tag spinner.
        return Arrays.asList("Inspirational", "Life", "Love", "Happiness", "Positive-affirmation", "Success", "Wisdom");
    }

    /**
     * Loads the first page of a tag's quotes into browseQuotes, or with a null tag appends the next
     * page of the last tag.
     */
    public static void getQuotes(String tag) {
        final boolean newTag = tag != null;
        if (newTag) {
            quotesTag = tag;
        }
        // For example, getQuotes("Love") asks for page 1, and a later getQuotes(null) asks for
        // quotesPage + 1 = 2.
        final int page = newTag ? 1 : quotesPage + 1;
        // The tag is lowercased for the query, so "Positive-affirmation" is sent as
        // "positive-affirmation".
        final String params = "?maxlength=250&tags=" + quotesTag.toLowerCase() + "&lang=en&limit=" + QUOTES_PAGE_SIZE
                + "&page=" + page + "&order=-likes";

        // Runs on AsyncTask's thread pool, because apiRequest blocks on the network.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<QuoteItem> quotes = new ArrayList<>();
                try {
                    // The API answers with an object whose "results" array holds objects with
                    // "quote", "author" and "tags" fields.
                    JSONArray results = new JSONObject(apiRequest(mainAPIUrl + params, apiToken)).getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject quote = results.getJSONObject(i);
                        quotes.add(new QuoteItem(quote.getString("quote"), quote.getString("author"), quote.getString("tags"), null));
                    }
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "Could not load quotes", e);
                    // On failure nothing is posted, so browseQuotes and quotesPage stay as they
                    // were, and the next Load more asks for the same page again.
                    return;
                }
                // The list the adapter holds is changed only on the UI thread, and it is changed
                // together with the notify.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        quotesPage = page;
                        // Only a new tag clears the list, and only once its first page has
                        // arrived, so the old quotes stay visible while the request runs. Paging
                        // appends instead.
                        if (newTag) {
                            browseQuotes.clear();
                        }
                        browseQuotes.addAll(quotes);
                        browseListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * GETs the URL with the API token. Each answer is kept in sharedPreferences under its URL and
     * given back when a later request fails.
     */
    public static String apiRequest(String url, String token) throws IOException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Authorization", "Token token=\"" + token + "\"");
            // A status other than 200 becomes an IOException, so it takes the same cache fallback
            // as a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            // The "\\A" delimiter makes the whole stream one token; an empty body yields "".
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            // Every successful answer, even an empty one, replaces the cached copy for this URL.
            writeLocally(sharedPreferences, url, body);
            return body;
        } catch (IOException e) {
            // Any IOException from connecting, checking the status or reading lands here.
            String cached = readLocally(sharedPreferences, url);
            if (cached == null) {
                // With no earlier answer for this URL, the original error is passed on to the
                // caller.
                throw e;
            }
            return cached;
        }
    }

    // Favourites

    /** Adds a copy owned by the signed-in user; storeInFirestore also keeps it in their account. */
    public static void addToFavorite(final QuoteItem quote, final boolean storeInFirestore) {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so savedQuotes and its
        // adapter are changed only there, whoever calls.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirebaseUser user = mAuth.getCurrentUser();
                // The caller's item is not stored itself. A copy is stored, stamped with the
                // current user's uid, or null when signed out.
                QuoteItem saved = new QuoteItem(quote.quote, quote.author, quote.tags, user == null ? null : user.getUid());
                savedQuotes.add(saved);
                // The Favorites tab may not have been built yet; the quote is still saved and
                // written locally.
                if (customListAdapter != null) {
                    customListAdapter.notifyDataSetChanged();
                }
                writeQuotesLocally();
                if (storeInFirestore && user != null) {
                    // The document id comes from quoteId, so removeQuoteFromFirestore later finds
                    // the same document. Duplicates are not filtered here; the sign-in import
                    // checks isSaved first.
                    userQuotes(user).document(quoteId(saved)).set(quoteData(saved));
                }
            }
        });
    }

    public static void showAddQuoteModal() {
        final View view = context.getLayoutInflater().inflate(R.layout.dialog_add_quote, null);
        new AlertDialog.Builder(context)
                .setTitle("Add a quote")
                .setView(view)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String quote = ((EditText) view.findViewById(R.id.quote_input)).getText().toString().trim();
                        String author = ((EditText) view.findViewById(R.id.author_input)).getText().toString().trim();
                        // The text is trimmed first, so a blank quote is refused, and refused
                        // input does not spend the limit.
                        if (quote.isEmpty()) {
                            Toast.makeText(context, "Please write a quote first", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        addToFavorite(new QuoteItem(quote, author, "", null), true);
                        // Subscribers add without spending. Otherwise a limit of 1 becomes 0.
                        if (!hasSubscription) {
                            changeQuotesLimit(-1);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void removeQuoteFromFirestore(QuoteItem quote) {
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            // This only removes the remote copy; signed out, it does nothing, and the caller
            // handles savedQuotes and local storage.
            userQuotes(user).document(quoteId(quote)).delete();
        }
    }

    /**
     * The whole list is rewritten on every change; an empty list is stored as "[]".
     */
    public static void writeQuotesLocally() {
        JSONArray quotes = new JSONArray();
        for (QuoteItem quote : savedQuotes) {
            quotes.put(new JSONObject(quoteData(quote)));
        }
        writeLocally(localStorage, "savedQuotes", quotes.toString());
    }

    private static void readQuotesLocally() {
        savedQuotes.clear();
        String stored = readLocally(localStorage, "savedQuotes");
        try {
            // A missing key is read as an empty array, so a first launch starts with no
            // favourites.
            JSONArray quotes = new JSONArray(stored == null ? "[]" : stored);
            for (int i = 0; i < quotes.length(); i++) {
                JSONObject quote = quotes.getJSONObject(i);
                // Each entry must carry all four keys. A JSON error stops the loop but keeps the
                // entries parsed before it.
                savedQuotes.add(new QuoteItem(quote.getString("quote"), quote.getString("author"),
                        quote.getString("tags"), quote.getString("user")));
            }
        } catch (JSONException e) {
            Log.w(TAG, "Could not read the saved quotes", e);
        }
    }

    /** Adds change to "quotesLimit" and shows the new count in the Favorites header. */
    private static void changeQuotesLimit(int change) {
        // The stored value must already be an integer string. For example, "1" with a change of -1
        // is stored as "0".
        int limit = Integer.valueOf(readLocally(localStorage, "quotesLimit")) + change;
        writeLocally(localStorage, "quotesLimit", String.valueOf(limit));
        // The header lives inside the Favorites list, so it is found through customListView.
        // Before that tab exists only the stored value changes.
        TextView quotesLeft = customListView == null ? null : (TextView) customListView.findViewById(R.id.quotes_left);
        if (quotesLeft != null) {
            quotesLeft.setText(String.format("%s quotes left", limit));
        }
    }

    private static CollectionReference userQuotes(FirebaseUser user) {
        return firestore.collection("users").document(user.getUid()).collection("quotes");
    }

    private static String quoteId(QuoteItem quote) {
        // The id is the decimal String.hashCode of the text, so the same text maps to the same
        // document whenever it is added or removed.
        return String.valueOf(quote.quote.hashCode());
    }

    private static Map<String, Object> quoteData(QuoteItem quote) {
        // Local JSON and Firestore share this shape, so readQuotesLocally and the sign-in import
        // read the same keys.
        Map<String, Object> data = new HashMap<>();
        data.put("quote", quote.quote);
        data.put("author", quote.author);
        data.put("tags", quote.tags);
        data.put("user", quote.user);
        return data;
    }

    // Feed

    /** Appends the next count posts older than lastDate, newest first. */
    public static void firestoreGetPosts(long lastDate, int count) {
        // Sorted newest first, startAfter returns only posts dated before lastDate. Each call
        // appends count posts to feedPosts and never clears it.
        firestore.collection("posts").orderBy("date", Query.Direction.DESCENDING).startAfter(lastDate).limit(count).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // On failure the feed stays as it was.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Could not load posts", task.getException());
                            return;
                        }
                        for (QueryDocumentSnapshot post : task.getResult()) {
                            // String.valueOf turns a missing date, clicks or views field into the
                            // text "null" rather than failing.
                            feedPosts.add(new PostItem(post.getString("title"), post.getString("content"),
                                    String.valueOf(post.get("date")), post.getString("image"),
                                    String.valueOf(post.get("clicks")), String.valueOf(post.get("views")),
                                    post.getString("link"), post.getId()));
                        }
                        // The first load starts in initiate(), possibly before the feed tab has
                        // built its adapter.
                        if (feedListAdapter != null) {
                            feedListAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    // Ads

    public static void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // When no ad is ready, this call shows nothing and only requests one, so a later call
            // can show it.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void showRewardedVideoAd() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            // The user is told now, and a new load is started for the next try.
            Toast.makeText(context, "No video is available right now, please try again later", Toast.LENGTH_SHORT).show();
            loadRewardedVideoAd();
        }
    }

    private static void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(context.getString(R.string.rewarded_ad_unit_id), new AdRequest.Builder().build());
    }

    // Account

    /** Shows the Settings tab's sign-in control when signed out, and who is signed in otherwise. */
    public static void updateUI(FirebaseUser user) {
        Button signIn = settingsFragment.findViewById(R.id.sign_in_button);
        TextView userInfo = settingsFragment.findViewById(R.id.user_info);
        if (user == null) {
            userInfo.setVisibility(View.GONE);
            signIn.setVisibility(View.VISIBLE);
            // The listener is set again on each signed-out update. It uses the web client id
            // because firebaseAuthWithGoogle needs an ID token.
            signIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestIdToken(context.getString(R.string.default_web_client_id))
                            .requestEmail()
                            .build();
                    // The result comes back to the activity's onActivityResult with request code
                    // RC_SIGN_IN.
                    context.startActivityForResult(GoogleSignIn.getClient(context, options).getSignInIntent(), MainActivity.RC_SIGN_IN);
                }
            });
        } else {
            signIn.setVisibility(View.GONE);
            userInfo.setVisibility(View.VISIBLE);
            userInfo.setText(String.format("Signed in as %s (%s)", user.getDisplayName(), user.getEmail()));
        }
    }

    /** Signs in to Firebase with the Google account, then brings in the account's favourites. */
    public static void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        mAuth.signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                .addOnCompleteListener(context, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Firebase sign in failed", task.getException());
                            return;
                        }
                        FirebaseUser user = mAuth.getCurrentUser();
                        updateUI(user);
                        // After sign-in, the account's stored quotes are merged into the local
                        // favourites.
                        userQuotes(user).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> quotesTask) {
                                if (!quotesTask.isSuccessful()) {
                                    Log.w(TAG, "Could not load the account's quotes", quotesTask.getException());
                                    return;
                                }
                                for (QueryDocumentSnapshot doc : quotesTask.getResult()) {
                                    // Text that is already saved is skipped, so signing in twice
                                    // adds nothing new.
                                    if (!isSaved(doc.getString("quote"))) {
                                        // storeInFirestore is false because these quotes came from
                                        // Firestore; addToFavorite still stamps them with the
                                        // current uid.
                                        addToFavorite(new QuoteItem(doc.getString("quote"), doc.getString("author"),
                                                doc.getString("tags"), null), false);
                                    }
                                }
                            }
                        });
                    }
                });
    }

    private static boolean isSaved(String quote) {
        for (QuoteItem saved : savedQuotes) {
            // The match is exact and case-sensitive, on the quote text alone.
            if (saved.quote.equals(quote)) {
                return true;
            }
        }
        return false;
    }

    // Billing

    private static void initiateBilling() {
        // A rerun starts unpaid until the store confirms a purchase.
        hasSubscription = false;
        skuMonthlySub = null;
        billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // Purchases made later arrive here, including those started by
                // purchaseSubscription.
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    checkSubscription(purchases);
                }
            }
        }).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // If setup fails, skuMonthlySub stays null and hasSubscription stays false.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(MONTHLY_SUB_SKU))
                        .setType(BillingClient.SkuType.SUBS)
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            skuMonthlySub = skuDetailsList.get(0);
                        }
                    }
                });
                // queryPurchases returns at once, while the details query above answers later.
                Purchase.PurchasesResult purchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (purchases.getResponseCode() == BillingClient.BillingResponse.OK) {
                    checkSubscription(purchases.getPurchasesList());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private static void checkSubscription(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Only the monthly subscription counts; other products are ignored, and nothing here
            // sets the flag back to false.
            if (MONTHLY_SUB_SKU.equals(purchase.getSku())) {
                hasSubscription = true;
            }
        }
    }

    public static void purchaseSubscription(SkuDetails sku) {
        // The outcome arrives in the PurchasesUpdatedListener set in initiateBilling.
        billingClient.launchBillingFlow(context, BillingFlowParams.newBuilder().setSkuDetails(sku).build());
    }
}
