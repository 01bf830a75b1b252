/*
 * Exercises the Quotes tab against the local quote API. It checks that the default tag loads its
 * first page, that Load more appends the next one, and that a tag change replaces the list. A
 * second test checks that a failed request leaves the list alone, and that apiRequest answers from
 * the cache or throws.
 */
package com.lanvelin.quoteswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.widget.Spinner;

import com.lanvelin.quoteswidget.classes.AppManager;

import java.io.IOException;

import org.junit.Test;

public class BrowseTest extends AppTestBase {

    @Test
    public void pickingATagFillsTheListAndLoadMoreAddsTheNextPage() throws Exception {
        launch();
        Spinner tags = page(1).findViewById(R.id.select_tag);
        assertEquals("Positive-affirmation", tags.getSelectedItem());
        // Five is QUOTES_PAGE_SIZE: a full first page.
        waitFor(() -> AppManager.browseQuotes.size() == 5);
        assertEquals("I am enough, just as I am.", AppManager.browseQuotes.get(0).quote);

        click(loadMore(AppManager.browseListView));
        // The second page holds only 3 quotes, giving 8.
        waitFor(() -> AppManager.browseQuotes.size() == 8);
        assertEquals("I am calm, capable and ready.", AppManager.browseQuotes.get(7).quote);
        // 8 quotes plus the Load more footer.
        assertEquals(8 + 1, AppManager.browseListView.getAdapter().getCount());

        tags.setSelection(AppManager.getQuotesCategories().indexOf("Love"));
        idle();
        // Switching the tag clears the list and loads page 1 of Love, which has 4 quotes.
        waitFor(() -> AppManager.browseQuotes.size() == 4);
        assertEquals("Love all, trust a few, do wrong to none.", AppManager.browseQuotes.get(0).quote);
    }

    @Test
    public void anUnreachableApiLeavesTheListAsItWas() throws Exception {
        launch();
        waitFor(() -> AppManager.browseQuotes.size() == 5);
        // Nothing listens on port 1, so every request fails.
        AppManager.mainAPIUrl = "http://localhost:1/api/quotes/";
        click(loadMore(AppManager.browseListView));
        // A failed load posts nothing, so there is no condition to wait for; the test sleeps
        // briefly instead.
        Thread.sleep(500);
        idle();
        assertEquals(5, AppManager.browseQuotes.size());

        // A failed request gives the URL's last answer, or throws when there is none.
        AppManager.writeLocally(AppManager.sharedPreferences, "http://localhost:1/kept", "{\"results\":[]}");
        assertEquals("{\"results\":[]}", AppManager.apiRequest("http://localhost:1/kept", AppManager.apiToken));
        try {
            AppManager.apiRequest("http://localhost:1/new", AppManager.apiToken);
            fail();
        } catch (IOException expected) {
        }
    }
}
