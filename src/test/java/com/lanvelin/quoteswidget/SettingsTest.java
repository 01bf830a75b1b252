/*
 * Robolectric tests of the Settings tab (page 3): Google sign-in, keeping favourites in the
 * signed-in user's Firestore collection, and the trial subscription through BillingActivity.
 * Sign-in is driven by passing MainActivity.onActivityResult a hand-built result intent in place
 * of Google's screen. Purchases are driven by filling BillingClient.storePurchases and
 * storeProducts. Those lists are static and shared by every test in the run, so
 * withoutAProductGetTrialIsHidden copies and restores what it changes.
 */
package com.lanvelin.quoteswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.lanvelin.quoteswidget.classes.AppManager;
import com.lanvelin.quoteswidget.classes.QuoteItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class SettingsTest extends AppTestBase {

    @Test
    public void signedOutTheSignInControlStartsGoogleSignIn() {
        launch();
        assertEquals(View.GONE, page(3).findViewById(R.id.user_info).getVisibility());
        click(page(3).findViewById(R.id.sign_in_button));
        // The sign-in screen is started for a result with RC_SIGN_IN, the same code the next test
        // passes back by hand.
        assertEquals(MainActivity.RC_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void signingInShowsTheUserAndKeepsTheirFavouritesInTheAccount() throws Exception {
        // A favourite is written to users/u1/quotes before launch, so signing in as u1 must pull
        // it into the local list.
        CollectionReference account = FirebaseFirestore.getInstance().collection("users").document("u1").collection("quotes");
        Map<String, Object> quote = new HashMap<>();
        quote.put("quote", "Kept in the account");
        quote.put("author", "Ada");
        quote.put("tags", "");
        quote.put("user", "u1");
        account.document("1").set(quote);
        launch();

        // Only the middle token part carries data: the claims JSON, Base64url-encoded without
        // padding or line breaks as token parts are, giving sub u1, name Ada and an email.
        String claims = Base64.encodeToString("{\"sub\":\"u1\",\"name\":\"Ada\",\"email\":\"ada@example.com\"}".getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // tokenId joins the placeholder parts h and s around the claims built above,
        // dot-separated.
        GoogleSignInAccount signedIn = GoogleSignInAccount.zaa("{\"id\":\"g1\",\"tokenId\":\"h." + claims + ".s\","
                + "\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"o1\",\"grantedScopes\":[]}");
        // The extras mirror a sign-in result intent carrying a success status.
        Intent result = new Intent().putExtra("googleSignInAccount", signedIn).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        activity.onActivityResult(MainActivity.RC_SIGN_IN, Activity.RESULT_OK, result);
        idle();

        assertEquals("Signed in as Ada (ada@example.com)", ((TextView) page(3).findViewById(R.id.user_info)).getText().toString());
        assertEquals(View.GONE, page(3).findViewById(R.id.sign_in_button).getVisibility());
        assertEquals("Kept in the account", AppManager.savedQuotes.get(0).quote);
        // The account's quote must reach both AppManager.savedQuotes and the stored savedQuotes
        // value.
        assertTrue(stored("savedQuotes").contains("Kept in the account"));

        // The QuoteItem passes null as its last argument, yet its account document is expected to
        // carry user u1.
        AppManager.addToFavorite(new QuoteItem("Added later", "Me", "", null), true);
        idle();
        Iterator<QueryDocumentSnapshot> kept = account.get().getResult().iterator();
        // The first document is the one written before launch; the next is the new favourite.
        kept.next();
        assertEquals("u1", kept.next().getString("user"));
        // Removing savedQuotes index 1, the later favourite, must delete its document and leave
        // only the original.
        AppManager.removeQuoteFromFirestore(AppManager.savedQuotes.get(1));
        kept = account.get().getResult().iterator();
        assertEquals("Kept in the account", kept.next().getString("quote"));
        assertFalse(kept.hasNext());
    }

    @Test
    public void aCancelledSignInLeavesTheUserSignedOut() {
        launch();
        // A cancelled result with an empty intent must leave no Firebase user and keep the sign-in
        // button shown.
        activity.onActivityResult(MainActivity.RC_SIGN_IN, Activity.RESULT_CANCELED, new Intent());
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, page(3).findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void getTrialOpensTheSubscriptionWhichStaysUnpaidUntilTheStoreReportsAPurchase() throws Exception {
        launch();
        click(page(3).findViewById(R.id.get_trial));
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The offer text carries the $1.99 price that the billing stub lists for
        // monthly_subscription.
        assertTrue(((TextView) billing.findViewById(R.id.subscribe_text)).getText().toString().startsWith("7 Days Trial then $1.99 per month."));

        // No purchase is in storePurchases yet, so the stub reports USER_CANCELED and the
        // subscription flag stays false.
        click(billing.findViewById(R.id.subscribe_button));
        assertFalse(AppManager.hasSubscription);
        // Recording a purchase with the same product id makes the next flow report OK with it.
        BillingClient.storePurchases.add(new Purchase("{\"productId\":\"monthly_subscription\"}", "signature"));
        click(billing.findViewById(R.id.subscribe_button));
        assertTrue(AppManager.hasSubscription);
        // Simulates the action bar's up arrow; the billing screen must finish on it.
        billing.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(billing.isFinishing());
    }

    @Test
    public void withoutAProductGetTrialIsHidden() {
        // The shared static product list is copied here and restored in finally, so later tests
        // still see the product even if the assertion fails.
        List<SkuDetails> shipped = new ArrayList<>(BillingClient.storeProducts);
        BillingClient.storeProducts.clear();
        try {
            launch();
            assertEquals(View.GONE, page(3).findViewById(R.id.get_trial).getVisibility());
        } finally {
            BillingClient.storeProducts.addAll(shipped);
        }
    }
}
