/*
 * Exercises the feed tab against the posts collection. The tests check that launch loads the 20
 * newest posts, that Load more appends the remaining older ones, and that an empty feed requests
 * nothing. They also check that building a row counts a view, and that tapping a title counts a
 * click and opens the post in WebviewActivity.
 */
package com.lanvelin.quoteswidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.lanvelin.quoteswidget.classes.AppManager;

import org.junit.Test;

public class FeedTest extends AppTestBase {

    private static long postField(String id, String field) {
        // Reads the current counters through the app's own Firestore instance.
        for (QueryDocumentSnapshot post : AppManager.firestore.collection("posts").get().getResult()) {
            if (post.getId().equals(id)) {
                return ((Number) post.get(field)).longValue();
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void listsTheNewestPostsAndLoadMoreAddsOlderOnes() {
        launch();
        // The first load from initiate(): 20 posts, newest first, from post24 down to post05.
        assertEquals(20, AppManager.feedPosts.size());
        assertEquals("post24", AppManager.feedPosts.get(0).id);
        assertEquals("Ending the day well", AppManager.feedPosts.get(0).title);
        assertEquals("post05", AppManager.feedPosts.get(19).id);

        click(loadMore(AppManager.feedListView));
        // Only 4 older posts remain, so Load more adds post04 to post01.
        assertEquals(24, AppManager.feedPosts.size());
        assertEquals("post04", AppManager.feedPosts.get(20).id);
        assertEquals("post01", AppManager.feedPosts.get(23).id);
    }

    @Test
    public void loadMoreWithNoPostsRequestsNothing() {
        launch();
        // With the feed emptied, Load more has no last post to page from.
        AppManager.feedPosts.clear();
        AppManager.feedListAdapter.notifyDataSetChanged();
        click(loadMore(AppManager.feedListView));
        assertEquals(0, AppManager.feedPosts.size());
    }

    @Test
    public void aShownRowCountsAViewAndATappedTitleAClickAndOpensThePost() {
        launch();
        ListView list = AppManager.feedListView;
        long views = postField("post19", "views");
        long clicks = postField("post19", "clicks");
        // Position 5 is post19, counting down from post24 at position 0.
        android.view.View row = AppManager.feedListAdapter.getView(5, null, list);
        idle();
        // Building the row records one view in the post's document.
        assertEquals(views + 1, postField("post19", "views"));

        click(row.findViewById(R.id.title));
        assertEquals(clicks + 1, postField("post19", "clicks"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://quotewidget.example/blog/post19", opened.getStringExtra("link"));
    }
}
