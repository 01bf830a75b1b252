/*
 * Shows a static promotional card: a profile image, a name, a connect button and three
 * screenshots, each of which opens the same store listing when tapped. Images come from fixed
 * remote addresses through Picasso, and nothing is shared with AppManager.
 */
package com.lanvelin.quoteswidget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class FragmentHabits extends Fragment {

    public static FragmentHabits newInstance() {
        FragmentHabits fragment = new FragmentHabits();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_habits, container, false);

        // All six views must exist in fragment_habits, since each is used without a null check.
        ImageView userImage = mView.findViewById(R.id.user_image);
        TextView userName = mView.findViewById(R.id.user_name);
        Button userConnect = mView.findViewById(R.id.user_connect);
        ImageView img1 = mView.findViewById(R.id.image1);
        ImageView img2 = mView.findViewById(R.id.image2);
        ImageView img3 = mView.findViewById(R.id.image3);

        // Picasso fetches and caches these asynchronously, so the view is returned before any
        // image has arrived.
        Picasso.get().load("https://lh3.googleusercontent.com/_1BhV2rRz40F920WpLNKIa8-JcfvREOjLOXzzrlwas8OUlm7YB0rY5WvpBbKtl4-QfTU=s180-rw").into(userImage);
        Picasso.get().load("https://lh3.googleusercontent.com/O5egd5KTk8Qza43GvAPeuG3WAOPDzJyZWQZlM5KOO77qVacSSdwqkfzMj3ueJAY8xQ=w1524-h920-rw").into(img1);
        Picasso.get().load("https://lh3.googleusercontent.com/TcB47ExsEq0jhuTPVvy2rpNG9pn37ItYkuzDCwawbfL-mBpEHP_7gSbZ1OqDNf6NLmo=w1524-h920-rw").into(img2);
        Picasso.get().load("https://lh3.googleusercontent.com/ChG7Sjn3tSyVUOSreBDsH1DwmaRItbru0tvyDulynQ25PdOfejqUfAjYDm7rWan1ZNo=w1524-h920-rw").into(img3);

        // Six views share one action, and each listener just calls openAppLink.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppLink();
            }
        });

        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppLink();
            }
        });

        userConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppLink();
            }
        });

        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppLink();
            }
        });

        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppLink();
            }
        });

        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppLink();
            }
        });

        return mView;
    }

    /**
     * Tries the store app's market: scheme first. When no installed app handles it, startActivity
     * throws ActivityNotFoundException and the same listing is opened as a web page instead.
     */
    private void openAppLink() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=app.habitus.challenges")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=app.habitus.challenges")));
        }
    }
}
