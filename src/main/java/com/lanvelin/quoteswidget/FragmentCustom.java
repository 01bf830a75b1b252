/*
 * Builds the saved-quotes tab, with a header holding an add button and a quota line above a list
 * of AppManager.savedQuotes. Non-subscribers are limited by a "quotesLimit" count kept as a string
 * in AppManager.localStorage: newInstance seeds it, the header shows it, and the add button checks
 * it before opening the add-quote modal. Non-subscribers can open a rewarded video ad from the
 * header button or from the snackbar shown at the limit.
 */
package com.lanvelin.quoteswidget;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelin.quoteswidget.classes.AppManager;

public class FragmentCustom extends Fragment {

    public static FragmentCustom newInstance() {
        // Seeds the limit with "1" on first use so the header text and the Integer.valueOf check
        // in the add button have a number to read.
        String quotesLeft = AppManager.readLocally(AppManager.localStorage, "quotesLimit");
        if (quotesLeft == null) {
            AppManager.writeLocally(AppManager.localStorage, "quotesLimit", "1");
        }

        FragmentCustom fragment = new FragmentCustom();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View mView = inflater.inflate(R.layout.fragment_custom, container, false);

        final ListView customListView = mView.findViewById(R.id.custom_list);

        CustomListAdapter customListAdapter = new CustomListAdapter(getContext(), AppManager.savedQuotes);

        View header = getLayoutInflater().inflate(R.layout.add_custom_header, null);
        final Button addButton = header.findViewById(R.id.add_quote);
        final Button limitButton = header.findViewById(R.id.quotes_limit_button);
        final TextView quotesLeft = header.findViewById(R.id.quotes_left);
        // Added before setAdapter. The header takes list position 0, so row positions are shifted
        // by one, and onItemClick avoids this by working on the clicked view.
        customListView.addHeaderView(header);

        customListView.setAdapter(customListAdapter);

        AppManager.customListAdapter = customListAdapter;
        AppManager.customListView = customListView;

        if (AppManager.hasSubscription == true) {
            quotesLeft.setText("Unlimited quotes left");
            limitButton.setVisibility(View.GONE);
        } else {
            // The count is read once, when the view is created.
            quotesLeft.setText(String.format("%s quotes left", String.valueOf(AppManager.readLocally(AppManager.localStorage, "quotesLimit"))));
            limitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppManager.showRewardedVideoAd();
                }
            });
        }

        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                View ctr = view.findViewById(R.id.control_section);
                // Toggles the row's control section; CustomListAdapter hides it again on the next
                // bind.
                int r = ctr.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                ctr.setVisibility(r);
            }
        });

        addButton.setOnClickListener(null);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: a stored "0" with no subscription shows the snackbar, while "2", or any
                // value with a subscription, opens the modal.
                if (Integer.valueOf(AppManager.readLocally(AppManager.localStorage, "quotesLimit")) > 0
                        || AppManager.hasSubscription == true) {
                    AppManager.showAddQuoteModal();
                } else {
                    Snackbar.make(mView, "You have reached quotes limit. Watch a video to expand the limit", Snackbar.LENGTH_LONG)
                            .setAction("Increase limit", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppManager.showRewardedVideoAd();
                                }
                            })
                            .show();
                }
            }
        });

        return mView;
    }

}
