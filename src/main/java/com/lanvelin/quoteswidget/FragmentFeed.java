/*
 * Builds the feed tab: a list of AppManager.feedPosts shown through FeedListAdapter, with a footer
 * button that pages further posts from Firestore. The adapter and list are published to
 * AppManager. The adapter is given AppManager.context, which FeedListAdapter later uses to start
 * WebviewActivity.
 */
package com.lanvelin.quoteswidget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.lanvelin.quoteswidget.classes.AppManager;

public class FragmentFeed extends Fragment {

    public static FragmentFeed newInstance() {
        FragmentFeed fragment = new FragmentFeed();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_feed, container, false);

        ListView feedListView = mView.findViewById(R.id.feed_list);

        View f = getLayoutInflater().inflate(R.layout.feed_list_footer, null, false);
        Button loadButton = f.findViewById(R.id.load_more_button);
        // The footer is added before setAdapter, as older ListView versions require.
        feedListView.addFooterView(f);

        // The adapter wraps the shared feedPosts list, so posts appended there show after
        // notifyDataSetChanged.
        FeedListAdapter feedAdapter = new FeedListAdapter(AppManager.context, AppManager.feedPosts);
        feedListView.setAdapter(feedAdapter);

        AppManager.feedListAdapter = feedAdapter;
        AppManager.feedListView = feedListView;

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Pages by the date of the last loaded post and asks for 20 more. With no
                    // posts loaded, or a date that does not parse as a long, it is logged and
                    // nothing is requested.
                    AppManager.firestoreGetPosts(Long.valueOf(AppManager.feedPosts.get(AppManager.feedPosts.size() - 1).date), 20);
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

        return mView;
    }
}
