/*
 * Robolectric tests of the home-screen QuoteWidget and of the Widget tab (page 4) that configures
 * it. The tab's spinners and colour picker store settings such as _textSize, _quoteSource and
 * _colorBackground, and the last broadcast is expected to update QuoteWidget. placeWidget builds a
 * widget through ShadowAppWidgetManager, and the ShadowRemoteViewsAdapter config lets its list
 * rows be read as ordinary views. Fetched quotes arrive asynchronously in _chosenQuotes, so tests
 * poll the count of its results array with waitFor rather than asserting at once.
 */
package com.lanvelin.quoteswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvelin.quoteswidget.classes.AppManager;
import com.lanvelin.quoteswidget.classes.WidgetRemoteFactory;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowRemoteViewsAdapter;

@Config(shadows = ShadowRemoteViewsAdapter.class)
public class WidgetTest extends AppTestBase {

    /**
     * One saved quote in the JSON array form that the savedQuotes value holds; tests swap its text
     * to check refreshes.
     */
    private static final String SAVED = "[{\"quote\":\"Saved one\",\"author\":\"A\",\"tags\":\"\",\"user\":\"\"}]";

    /** Places a widget as a home screen does and returns the row its list shows. */
    static TextView placeWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Each update builds the view anew instead of reapplying changes to the old one, so the
        // view read here reflects the latest update.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // createWidget gives a new widget id with the quote_widget layout and runs the provider's
        // update; getViewFor returns the resulting view.
        View widget = widgets.getViewFor(widgets.createWidget(QuoteWidget.class, R.layout.quote_widget));
        // ListView creates its rows only during layout, so without this getChildAt(0) would be
        // null.
        layout(widget);
        return ((ListView) widget.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.appwidget_text);
    }

    private static int chosenQuotes() throws Exception {
        String chosen = stored("_chosenQuotes");
        // Yields 0 before anything is stored, so waitFor can poll it without an exception.
        return chosen == null ? 0 : new JSONObject(chosen).getJSONArray("results").length();
    }

    @Test
    public void eachChoiceIsStoredAndSentToTheWidget() {
        launch();
        showTab(4);
        View page = page(4);
        ((Spinner) page.findViewById(R.id.select_text_size)).setSelection(5);
        idle();
        assertEquals("22", stored("_textSize"));
        ((Spinner) page.findViewById(R.id.select_quote_source)).setSelection(0);
        idle();
        assertEquals("Saved Quotes", stored("_quoteSource"));

        click(page.findViewById(R.id.select_background_color));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Child 0 of the picker's swatch row is the initial colour. Child 1 is hue 360*0/density =
        // 0 at full saturation and value, which is pure red 0xFFFF0000.
        click(((ViewGroup) shadowOf(picker).getView()).getChildAt(1));
        // The positive button passes the last tapped colour on, and it is stored as #AARRGGBB
        // text.
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("#FFFF0000", stored("_colorBackground"));
        // The preview background shows the chosen colour as well.
        assertEquals(0xFFFF0000, ((ColorDrawable) page.findViewById(R.id.quote_background).getBackground()).getColor());

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked: it must be a widget update aimed at QuoteWidget.
        Intent update = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(QuoteWidget.class.getName(), update.getComponent().getClassName());
    }

    @Test
    public void aPlacedWidgetShowsASavedQuoteAsStyledAndRefreshes() {
        // Presets the values the Widget tab would store, so no activity is launched.
        stored().edit().putString("savedQuotes", SAVED).putString("_quoteSource", "Saved Quotes")
                .putString("_colorText", "#FF112233").putString("_textSize", "24").commit();
        TextView quote = placeWidget();
        assertEquals("Saved one", quote.getText().toString());
        assertEquals(0xFF112233, quote.getCurrentTextColor());
        // The stored size 24 shows as a text size of 8 in the placed widget, that is 24 / 3.
        assertEquals(8f, quote.getTextSize(), 0.01f);

        stored().edit().putString("savedQuotes", SAVED.replace("Saved one", "Saved two")).commit();
        Context app = RuntimeEnvironment.getApplication();
        // Sends the refresh action straight to the provider, which must reload savedQuotes.
        new QuoteWidget().onReceive(app, new Intent(app, QuoteWidget.class).setAction(QuoteWidget.REFRESH_QUOTE));
        // WidgetRemoteFactory.items is static, so the new text is read from it without laying the
        // widget out again.
        assertEquals("Saved two", WidgetRemoteFactory.items[0]);
    }

    @Test
    public void randomAndCategorySourcesFetchQuotesThatTheWidgetShows() throws Exception {
        launch();
        showTab(4);
        Spinner source = page(4).findViewById(R.id.select_quote_source);
        // Opening the tab fetches 8 quotes for the default source; waitFor polls until they are
        // stored.
        waitFor(() -> chosenQuotes() == 8);
        source.setSelection(1);
        idle();
        // Source 1 yields 31 quotes.
        waitFor(() -> chosenQuotes() == 31);
        // Categories follow the first two spinner entries, so Love sits at 2 plus its index in
        // getQuotesCategories().
        source.setSelection(2 + AppManager.getQuotesCategories().indexOf("Love"));
        idle();
        waitFor(() -> chosenQuotes() == 4);
        assertEquals("Love", stored("_quoteSource"));
        // The placed widget's first row must be one of the stored quotes.
        assertTrue(stored("_chosenQuotes").contains(placeWidget().getText().toString()));
    }

    @Test
    public void quotesThatArriveAfterTheAppClosedStillReachTheWidget() throws Exception {
        launch();
        showTab(4);
        waitFor(() -> chosenQuotes() == 8);
        // The fetch waits behind a slow one, so it ends after the app has closed.
        CountDownLatch slow = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so this blocking task holds back the fetch
        // queued after it until the latch opens.
        AsyncTask.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        ((Spinner) page(4).findViewById(R.id.select_quote_source)).setSelection(1);
        idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Broadcasts are counted before closing, so the check below needs one sent after destroy.
        int before = sent.size();
        controller.pause().stop().destroy();
        // Releases the slow task only once the activity is destroyed, so the fetch ends with no
        // activity alive.
        slow.countDown();
        // Both the 31 results and a new broadcast must appear before the last broadcast is
        // checked.
        waitFor(() -> chosenQuotes() == 31 && sent.size() > before);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(sent.size() - 1).getAction());
    }
}
