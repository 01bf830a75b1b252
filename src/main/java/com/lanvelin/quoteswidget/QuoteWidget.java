/*
 * Runs a home-screen widget that shows one random quote with a refresh button. onUpdate calls
 * updateAppWidget for each instance: it loads quotes into the shared static savedQuotes through
 * populateQuotes and readQuotesLocally. It then puts a quote, author and style values from the
 * "localStorage" preferences on the intent that WidgetRemoteService hands to WidgetRemoteFactory.
 * A tap on refresh broadcasts REFRESH_QUOTE back here, and onReceive calls populateQuotes. That
 * writes a fresh random quote straight into WidgetRemoteFactory's static arrays and asks every
 * instance to redraw its list.
 */
package com.lanvelin.quoteswidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.lanvelin.quoteswidget.classes.QuoteItem;
import com.lanvelin.quoteswidget.classes.WidgetRemoteFactory;
import com.lanvelin.quoteswidget.classes.WidgetRemoteService;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteWidget extends AppWidgetProvider {

    /**
     * Tags the refresh button's broadcast and is matched again in onReceive, so both uses must
     * stay the same string.
     */
    public static String REFRESH_QUOTE = "RefreshQuote";
    /**
     * Static, so one list serves all instances and calls in the process; readQuotesLocally
     * replaces its contents and populateQuotes adds a placeholder when it is empty.
     */
    private static ArrayList<QuoteItem> savedQuotes = new ArrayList<>();


    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.quote_widget);
        SharedPreferences pref = context.getSharedPreferences("localStorage", Context.MODE_PRIVATE);
        Intent intent = new Intent(context, QuoteWidget.class);
        intent.setAction(QuoteWidget.REFRESH_QUOTE);

        // The button sends a broadcast to this provider rather than opening an activity, which is
        // why onReceive checks the action.
        views.setOnClickPendingIntent(R.id.refresh_button, PendingIntent.getBroadcast(context, 0, intent, 0));

        // Besides loading savedQuotes, this also writes a random quote into the factory arrays and
        // notifies every instance, and it leaves at least one entry in savedQuotes.
        populateQuotes(context, true);

        Intent serviceIntent = new Intent(context, WidgetRemoteService.class);

        if (savedQuotes.size() > 0) {
            // nextInt(size) gives 0 to size-1, e.g. 0, 1 or 2 for three quotes; this pick is
            // independent of the one made inside populateQuotes.
            int randomIndex = new Random().nextInt(savedQuotes.size());
            try {
                serviceIntent.putExtra("quote", savedQuotes.get(randomIndex).quote);
                serviceIntent.putExtra("author", savedQuotes.get(randomIndex).author);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            serviceIntent.putExtra("quote", "Error 1: no quotes");
            serviceIntent.putExtra("author", "-");
        }



        int textColor = Color.parseColor("#aeFFFFFF");
        // A stored color also goes into the factory's static field, so rows built by a factory
        // that already exists pick it up too.
        if (pref.getString("_colorText", null) != null) {
            textColor = Color.parseColor(pref.getString("_colorText", null));
            WidgetRemoteFactory.textColor = textColor;
        }
        serviceIntent.putExtra("textColor", textColor);

        // Kept as a string because WidgetRemoteFactory parses the "textSize" extra with
        // Integer.parseInt.
        String textSize = "16";
        if (pref.getString("_textSize", null) != null) {
            textSize = pref.getString("_textSize", null);
            WidgetRemoteFactory.textSize = Integer.parseInt(textSize);
        }
        serviceIntent.putExtra("textSize", textSize);

        // textSize is reused here, so without _authorTextSize the author size equals the body
        // size, e.g. "16" when neither key is stored.
        if (pref.getString("_authorTextSize", null) != null) {
            textSize = pref.getString("_authorTextSize", null);
            WidgetRemoteFactory.authorTextSize = Integer.parseInt(textSize);
        }
        serviceIntent.putExtra("authorTextSize", textSize);


        // This intent reaches WidgetRemoteFactory's constructor, which reads every extra set
        // above.
        views.setRemoteAdapter(R.id.list_view, serviceIntent);

        // Styles go on the same RemoteViews before updateAppWidget so they are pushed in one
        // update.
        refreshStyle(context, views);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    /**
     * Only colors that are stored are applied; a missing key leaves the layout's own background.
     */
    private void refreshStyle(Context context, RemoteViews views) {

        SharedPreferences pref = context.getSharedPreferences("localStorage", Context.MODE_PRIVATE);

        if (pref.getString("_colorBackground", null) != null)
            views.setInt(R.id.quote_main, "setBackgroundColor", Color.parseColor(pref.getString("_colorBackground", null)));

        if (pref.getString("_colorRefreshBackground", null) != null)
            views.setInt(R.id.refresh_button, "setBackgroundColor", Color.parseColor(pref.getString("_colorRefreshBackground", null)));

    }


    @Override
    public void onEnabled(Context context) {
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts, such as updates that end in onUpdate.
        super.onReceive(context, intent);

        if (intent.getAction().equals(REFRESH_QUOTE)) {
            populateQuotes(context, true);
        }

    }

    /**
     * Reloads quotes from preferences; with isRefresh true it also picks a new quote and triggers
     * a list reload in every instance of this widget.
     */
    public void populateQuotes(Context context, Boolean isRefresh) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.quote_widget);
        ComponentName thisWidget = new ComponentName(context, QuoteWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        SharedPreferences pref = context.getSharedPreferences("localStorage", Context.MODE_PRIVATE);


        // reading quotes from local storage
        readQuotesLocally(pref);


        // in case there are no quotes in our list
        if (savedQuotes.size() == 0) {
            // The placeholder keeps the list from being empty, so the random pick below always has
            // a valid range.
            savedQuotes.add(new QuoteItem("You have 0 favorite quotes. Open the app and add more or choose to display quotes from a category", "Quotes Widget", "", ""));
        }


        if (isRefresh) {
            if (savedQuotes.size() > 0) {
                // randomly filling new entries into our factory's array
                int randomIndex = new Random().nextInt(savedQuotes.size());
                try {
                    // Index 0 of the one-slot arrays is exactly what WidgetRemoteFactory.getViewAt
                    // reads.
                    WidgetRemoteFactory.items[0] = savedQuotes.get(randomIndex).quote;
                    WidgetRemoteFactory.itemsAuthor[0] = savedQuotes.get(randomIndex).author;

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Makes each instance's list call the factory again, which reads the arrays just
                // written.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view);
            }
        }


        // A partial update keeps each instance's click intent, list adapter and styles.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }


    @Override
    public void onDisabled(Context context) {
    }


    // reading either the chosen category quotes or the saved quotes from local storage, according to user preferences
    public static void readQuotesLocally(SharedPreferences pref) {

        // A null preferences object leaves savedQuotes as it was.
        if (pref == null)
            return;

        // The category JSON is used when _quoteSource and _chosenQuotes are both stored and the
        // source is not "Saved Quotes"; otherwise the saved quotes array is read.
        if (pref.getString("_quoteSource", null) != null && pref.getString("_chosenQuotes", null) != null &&
                (pref.getString("_quoteSource", null) == null || !pref.getString("_quoteSource", null).equals("Saved Quotes"))) {

            try {

                JSONObject quotes = new JSONObject(pref.getString("_chosenQuotes", null));
                JSONArray results = quotes.getJSONArray("results");


                // Cleared only after the outer JSON has parsed, but a failure inside the loop
                // leaves the entries added before it.
                savedQuotes.clear();

                for (int i = 0; i < results.length(); i++) {
                    // Only the first line of each quote is kept, e.g. "a\r\nb" becomes "a";
                    // category quotes get an empty user.
                    savedQuotes.add(new QuoteItem(results.getJSONObject(i).getString("quote").split("\\r?\\n")[0],
                            results.getJSONObject(i).getString("author"),
                            results.getJSONObject(i).getString("tags"),
                            ""));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else {

            try {

                // Without a stored list the method returns before clearing, so the previous quotes
                // remain.
                if (pref.getString("savedQuotes", null) == null)
                    return;

                JSONArray tempArr = new JSONArray(pref.getString("savedQuotes", null));

                savedQuotes.clear();

                for (int i = 0; i < tempArr.length(); i++) {
                    savedQuotes.add(new QuoteItem(tempArr.getJSONObject(i).getString("quote").split("\\r?\\n")[0],
                            tempArr.getJSONObject(i).getString("author"),
                            tempArr.getJSONObject(i).getString("tags"),
                            tempArr.getJSONObject(i).getString("user")));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


    }




}
