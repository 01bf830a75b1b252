/*
 * Builds the browse tab: a spinner of quote categories, a list of AppManager.browseQuotes with a
 * load-more footer, and tap-to-favorite on rows. Picking a category asks AppManager.getQuotes for
 * that tag. The adapter and ListView are published as AppManager statics for code there to use.
 */
package com.lanvelin.quoteswidget;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanvelin.quoteswidget.classes.AppManager;

import java.util.List;

public class FragmentBrowse extends Fragment {

    public static FragmentBrowse newInstance() {
        FragmentBrowse fragment = new FragmentBrowse();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_browse, container, false);

        final ListView browseListView = mView.findViewById(R.id.browse_list);

        View f = getLayoutInflater().inflate(R.layout.browse_list_footer, null, false);
        final Button loadButton = f.findViewById(R.id.load_more_button);
        // Added before setAdapter, which older ListView versions require for footers.
        browseListView.addFooterView(f);

        // The adapter wraps the shared AppManager.browseQuotes list itself, so changes made to
        // that list appear after notifyDataSetChanged.
        BrowseListAdapter browseListAdapter = new BrowseListAdapter(getContext(), AppManager.browseQuotes);
        browseListView.setAdapter(browseListAdapter);

        AppManager.browseListAdapter = browseListAdapter;
        AppManager.browseListView = browseListView;

        Spinner tags = mView.findViewById(R.id.select_tag);
        final List<String> items = AppManager.getQuotesCategories();
        tags.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.tags_item, items));

        // Preselects the "Positive-affirmation" category. indexOf gives -1 when it is not in the
        // list, and any exception from setSelection is logged.
        try {
            int index = items.indexOf("Positive-affirmation");
            tags.setSelection(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Android spinners normally report their initial selection too, so the preselected tag's
        // quotes are requested without a tap.
        tags.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    String tag = items.get(i);
                    AppManager.getQuotes(tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests more quotes with a null tag rather than the spinner's current one.
                AppManager.getQuotes(null);
            }
        });

        browseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Adding to favorites runs on AsyncTask's background executor. There is no header,
                // so the click position indexes browseQuotes directly; a position outside it, such
                // as the footer's, throws and is logged.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppManager.addToFavorite(AppManager.browseQuotes.get(i), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        return mView;
    }
}
