/*
 * Builds the settings tab: two contact buttons, account UI drawn by AppManager.updateUI, and a
 * button that opens BillingActivity for the free trial. The inflated view is stored in
 * AppManager.settingsFragment before updateUI runs. The trial button is hidden for subscribers and
 * whenever no monthly SKU has been loaded.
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
import android.widget.Toast;

import com.lanvelin.quoteswidget.classes.AppManager;

public class FragmentSettings extends Fragment {

    public static FragmentSettings newInstance() {
        FragmentSettings fragment = new FragmentSettings();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_settings, container, false);

        Button featureSuggest = mView.findViewById(R.id.feature_suggest);
        Button featureSuggest2 = mView.findViewById(R.id.feature_suggest2);
        final Button getTrial = mView.findViewById(R.id.get_trial);

        featureSuggest2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens a chat URI; if no installed app handles it, the exception is caught
                    // and the tap does nothing.
                    intent.setData(Uri.parse("skype:support@quotewidget.example?chat"));
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException anfe) {

                }
            }
        });

        featureSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser mostly to email apps; when none is
                // installed, the toast is shown.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL,  new String[] { "support@quotewidget.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Quote Widget - I have a suggestion");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Let us know how can we improve the Quote Widget app");
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send us an EMAIL"));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), "There are no email clients installed. ", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Published before the updateUI call below, so AppManager already holds this view when
        // that call runs.
        AppManager.settingsFragment = mView;

        // While AppManager.mAuth is not set, updateUI gets null; otherwise it gets mAuth's current
        // user.
        if (AppManager.mAuth == null) {
            AppManager.updateUI(null);
        } else {
            AppManager.updateUI(AppManager.mAuth.getCurrentUser());
        }

        if (AppManager.hasSubscription == false) {
            getTrial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), BillingActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            getTrial.setVisibility(View.GONE);
        }

        // Checked last so it overrides the subscription branch: with no SKU the button is hidden
        // for everyone, and BillingActivity, which reads that SKU's price and purchases it, cannot
        // be opened from here.
        if (AppManager.skuMonthlySub == null) {
            getTrial.setVisibility(View.GONE);
        }

        return mView;
    }
}
