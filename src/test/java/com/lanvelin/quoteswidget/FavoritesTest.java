/*
 * Exercises the Favorites tab. The tests cover adding through the dialog and spending the stored
 * quotes limit, and the Snackbar that appears at a limit of 0. They also cover raising the limit
 * through the rewarded-video listener, refusing a blank quote, removing a restored quote, and
 * saving a quote tapped in the Quotes tab. Each test checks both savedQuotes and what is written
 * to local storage.
 */
package com.lanvelin.quoteswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;
import com.lanvelin.quoteswidget.classes.AppManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FavoritesTest extends AppTestBase {

    /**
     * Opens the add dialog from the Favorites page, fills in both fields and presses Save.
     */
    private AlertDialog addQuote(String quote) {
        click(page(2).findViewById(R.id.add_quote));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.quote_input)).setText(quote);
        ((EditText) dialog.findViewById(R.id.author_input)).setText("Me");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return dialog;
    }

    @Test
    public void addingUsesTheLimitWhichTheRewardRaises() {
        launch();
        showTab(2);
        TextView quotesLeft = page(2).findViewById(R.id.quotes_left);
        // Launch leaves a starting limit of 1 in storage.
        assertEquals("1 quotes left", quotesLeft.getText().toString());
        AlertDialog dialog = addQuote("Keep going");
        assertEquals("Keep going", AppManager.savedQuotes.get(0).quote);
        assertTrue(stored("savedQuotes").contains("\"quote\":\"Keep going\""));
        // The one allowed add spends the limit: 1 - 1 = 0.
        assertEquals("0", stored("quotesLimit"));
        assertEquals("0 quotes left", quotesLeft.getText().toString());

        // At 0 the dialog stays closed and a Snackbar offers the increase, which asks for a video.
        click(page(2).findViewById(R.id.add_quote));
        // The latest dialog is still the first one, so no new dialog opened.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        View content = activity.findViewById(android.R.id.content);
        assertNotNull(findText(content, "You have reached quotes limit. Watch a video to expand the limit"));
        click(content.findViewById(android.support.design.R.id.snackbar_action));
        // No rewarded video is loaded in tests, so showRewardedVideoAd shows its toast.
        assertEquals("No video is available right now, please try again later", ShadowToast.getTextOfLatestToast());

        // Calls the reward listener directly: 0 + 2 = 2.
        AppManager.mRewardedVideoAd.getRewardedVideoAdListener().onRewarded(new RewardItem() {
            public String getType() {
                return "quotes";
            }

            public int getAmount() {
                return 2;
            }
        });
        assertEquals("2", stored("quotesLimit"));
        assertEquals("2 quotes left", quotesLeft.getText().toString());
    }

    @Test
    public void anEmptyQuoteIsRefused() {
        launch();
        showTab(2);
        addQuote(" ");
        assertEquals("Please write a quote first", ShadowToast.getTextOfLatestToast());
        assertTrue(AppManager.savedQuotes.isEmpty());
        // A refused quote leaves the limit at its starting 1.
        assertEquals("1", stored("quotesLimit"));
    }

    @Test
    public void removeDropsTheQuoteFromListAndStorage() {
        // Seeded before launch, so readQuotesLocally restores it.
        stored().edit().putString("savedQuotes", "[{\"quote\":\"Old one\",\"author\":\"A\",\"tags\":\"\",\"user\":\"\"}]").commit();
        launch();
        showTab(2);
        ListView list = AppManager.customListView;
        // Position 0 is the list's header, so the single saved quote is at 1.
        View row = list.getChildAt(1);
        list.performItemClick(row, 1, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.control_section).getVisibility());
        click(row.findViewById(R.id.remove_button));
        assertTrue(AppManager.savedQuotes.isEmpty());
        assertEquals("[]", stored("savedQuotes"));
    }

    @Test
    public void aQuoteTappedInQuotesLandsInFavorites() throws Exception {
        launch();
        waitFor(() -> AppManager.browseQuotes.size() == 5);
        // Tapping a browse row saves that quote as a favourite.
        AppManager.browseListView.performItemClick(null, 2, 2);
        waitFor(() -> AppManager.savedQuotes.size() == 1);
        assertEquals(AppManager.browseQuotes.get(2).quote, AppManager.savedQuotes.get(0).quote);
        assertEquals(1 + 1, AppManager.customListView.getAdapter().getCount());
        assertTrue(stored("savedQuotes").contains(AppManager.browseQuotes.get(2).quote));
    }
}
