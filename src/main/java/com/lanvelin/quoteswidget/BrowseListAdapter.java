/*
 * Binds QuoteItem objects to read-only list rows. It reuses the quote_list_item layout shared with
 * the editable saved-quotes list but hides that layout's control section.
 */
package com.lanvelin.quoteswidget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvelin.quoteswidget.classes.QuoteItem;

import java.util.ArrayList;

public class BrowseListAdapter extends ArrayAdapter<QuoteItem> {

    public BrowseListAdapter(Context c, ArrayList<QuoteItem> quotes) {
        super (c, 0, quotes);
    }

    @Override
    public boolean isEnabled(int position){
        // Returns false only when position is 0 or less and the adapter holds no items, for
        // example an empty list at position 0; otherwise the ArrayAdapter default decides.
        return !(position <= 0 && getCount() <= 0) && super.isEnabled(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        QuoteItem quote = getItem(position);

        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.quote_list_item, parent, false);
        }

        TextView quoteText = convertView.findViewById(R.id.quote);
        TextView authorText = convertView.findViewById(R.id.author);

        quoteText.setText(quote.quote);
        authorText.setText(quote.author);

        // Hidden on every bind, since rows are recycled and the browse list offers no edit
        // controls.
        View control = convertView.findViewById(R.id.control_section);
        control.setVisibility(View.GONE);

        return convertView;
    }
}
