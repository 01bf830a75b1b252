/*
 * Supplies the single row shown in the widget's list. The static fields are shared with
 * QuoteWidget, which overwrites the quote and style on refresh. The constructor seeds them from
 * the adapter intent's extras, and getViewAt reads them each time a row is built. This means the
 * latest write, from either side, is what appears.
 */
package com.lanvelin.quoteswidget.classes;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.lanvelin.quoteswidget.R;

public class WidgetRemoteFactory implements RemoteViewsService.RemoteViewsFactory {


    /**
     * One-element arrays fix getCount at 1; the references are final but QuoteWidget and the
     * constructor replace index 0.
     */
    public static final String[] items = new String[] {""};
    public static final String[] itemsAuthor = new String[] {""};
    /**
     * Static so QuoteWidget can change the style for factories that already exist.
     */
    public static int textColor = 0;
    public static int textSize, authorTextSize;

    private Context ctxt = null;
    private int appWidgetId;

    public WidgetRemoteFactory(Context ctxt, Intent intent) {

        this.ctxt = ctxt;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);


        textColor = intent.getIntExtra("textColor", 0);

        // The "textSize" extra is always put by QuoteWidget as a numeric string.
        textSize = Integer.parseInt(intent.getStringExtra("textSize"));

        // Falls back to the body size, e.g. a missing author size with "16" gives 16, and a
        // non-numeric value also yields textSize.
        String tempSize = intent.getStringExtra("authorTextSize");
        if (tempSize == null)
            tempSize = intent.getStringExtra("textSize");

        try {
            authorTextSize = Integer.parseInt(tempSize);
        } catch (NumberFormatException e) {
            authorTextSize = textSize;
        }


        // Each new factory overwrites the shared arrays with its own intent's quote.
        items[0] = intent.getStringExtra("quote");
        itemsAuthor[0] = intent.getStringExtra("author");
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return(items.length);
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row=new RemoteViews(ctxt.getPackageName(),
                R.layout.widget_text);

        row.setTextColor(R.id.appwidget_text, textColor);
        row.setTextViewText(R.id.appwidget_text, items[position]);
        // Divides by 3 before dp conversion. For example, 18/3=6 dp, which is 12.0 px at density 2.
        // setTextSize then treats that 12.0 as sp.
        row.setFloat(R.id.appwidget_text, "setTextSize", TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (textSize / 3f), ctxt.getResources().getDisplayMetrics()));

        row.setTextColor(R.id.quote_author, textColor);
        // The author is shown after a "-- " prefix.
        row.setTextViewText(R.id.quote_author, "-- " + itemsAuthor[position]);
        row.setFloat(R.id.quote_author, "setTextSize", TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (authorTextSize / 3f), ctxt.getResources().getDisplayMetrics()));

        return(row);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host use its default loading row.
        return(null);
    }

    @Override
    public int getViewTypeCount() {
        return(1);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, which stays stable because there is only one row.
        return(position);
    }

    @Override
    public boolean hasStableIds() {
        return(true);
    }
}
