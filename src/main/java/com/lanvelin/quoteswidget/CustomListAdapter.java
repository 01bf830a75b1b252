/*
 * Binds AppManager.savedQuotes to list rows, each with a hidden control section whose buttons
 * either close it or delete the quote. Deleting edits the shared savedQuotes list directly,
 * removes the quote from Firestore, refreshes AppManager.customListAdapter on the UI thread and
 * then writes the list locally. FragmentCustom supplies that same list and registers this adapter
 * in AppManager.
 */
package com.lanvelin.quoteswidget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvelin.quoteswidget.classes.AppManager;
import com.lanvelin.quoteswidget.classes.QuoteItem;

import java.util.ArrayList;

public class CustomListAdapter extends ArrayAdapter<QuoteItem> {

    public CustomListAdapter(Context c, ArrayList<QuoteItem> quotes) {
        super (c, 0, quotes);
    }

    @Override
    public boolean isEnabled(int position){
        // Same rule as the browse list: a row is disabled only for position 0 or less on an empty
        // adapter.
        return !(position <= 0 && getCount() <= 0) && super.isEnabled(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final QuoteItem quote = getItem(position);

        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.quote_list_item, parent, false);
        }

        TextView quoteText = convertView.findViewById(R.id.quote);
        TextView authorText = convertView.findViewById(R.id.author);

        quoteText.setText(quote.quote);
        authorText.setText(quote.author);

        // Add controls
        final View control = convertView.findViewById(R.id.control_section);
        // Collapsed on every bind so a recycled row never shows controls left open for another
        // quote; FragmentCustom's item click toggles it.
        control.setVisibility(View.GONE);

        control.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                control.setVisibility(View.GONE);
            }
        });

        // The listener is set again on each bind so it captures the quote this row currently
        // shows.
        control.findViewById(R.id.remove_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remove quote and update storage
                if(!AppManager.savedQuotes.remove(quote)) {
                    // If removal by equality finds nothing, the first entry with the same quote
                    // text is removed instead; either way at most one entry goes.
                    for (int i = 0; i < AppManager.savedQuotes.size(); i++) {
                        if (i < AppManager.savedQuotes.size() && AppManager.savedQuotes.get(i).quote.equals(quote.quote)) {
                            try {
                                AppManager.savedQuotes.remove(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
                // Runs whether or not a local entry was found.
                AppManager.removeQuoteFromFirestore(quote);
                AppManager.context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppManager.customListAdapter.notifyDataSetChanged();
                    }
                });
                AppManager.writeQuotesLocally();
            }
        });

        return convertView;
    }
}
