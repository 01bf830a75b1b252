/*
 * Shows feed posts with title, image, view count and click count, and records engagement in the
 * Firestore "posts" collection. Creating a new row writes the post's view count plus one. Tapping
 * the title or image adds one to the click count, writes it, and opens the post link in
 * WebviewActivity.
 */
package com.lanvelin.quoteswidget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelin.quoteswidget.classes.AppManager;
import com.lanvelin.quoteswidget.classes.PostItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedListAdapter extends ArrayAdapter<PostItem> {

    public FeedListAdapter(Context c, ArrayList<PostItem> posts) {
        super(c, 0, posts);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final PostItem post = getItem(position);

        // Count a view only when the row is freshly inflated
        boolean needUpdateViews = false;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.feed_list_item, parent, false);
            needUpdateViews = true;
        }

        if (post != null) {

            TextView title = convertView.findViewById(R.id.title);
            ImageView image = convertView.findViewById(R.id.image);
            TextView views = convertView.findViewById(R.id.views_text);
            TextView clicks = convertView.findViewById(R.id.clicks_text);

            title.setText(post.title);
            // Image values of zero or one character skip loading and clear a recycled row's image.
            if (post.image.length() > 1) {
                // Picasso loads asynchronously and replaces any pending request for the same
                // ImageView, so a recycled row does not end up with an older image.
                Picasso.get().load(post.image).into(image);
            } else {
                Picasso.get().cancelRequest(image);
                image.setImageDrawable(null);
            }
            views.setText(String.valueOf(post.views));
            clicks.setText(String.valueOf(post.clicks));

            // Listeners are set on every bind so a recycled row opens its current post, not the
            // one it was inflated for.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPostLink(post);
                }
            });

            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPostLink(post);
                }
            });

            if (needUpdateViews) {
                final Map<String, Object> data = new HashMap<>();
                // Only Firestore gets the incremented value and post.views is left unchanged, so a
                // post shown as 41 writes 42 while the row still reads 41.
                data.put("views", Integer.valueOf(post.views) + 1);
                // update() writes just this field of the document named by post.id.
                AppManager.firestore.collection("posts").document(post.id).update(data);
            }
        }

        return convertView;
    }

    private void openPostLink(PostItem post) {
        // The click count is kept as a string: "5" becomes "6" here, and Firestore receives the
        // integer 6. The row's clicks text changes only when the row is next bound.
        post.clicks = String.valueOf(Integer.valueOf(post.clicks) + 1);

        Map<String, Object> data = new HashMap<>();
        data.put("clicks", Integer.valueOf(post.clicks));
        AppManager.firestore.collection("posts").document(post.id).update(data);

        Intent webIntent = new Intent(getContext(), WebviewActivity.class);
        webIntent.putExtra("link", post.link);
        getContext().startActivity(webIntent);
    }
}
