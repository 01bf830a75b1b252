/*
 * Shows the subscription offer screen. The subscribe button hands the monthly SKU held in
 * AppManager to AppManager.purchaseSubscription, and the text line is built from that SKU's price.
 * The up arrow in the action bar closes the screen.
 */
package com.lanvelin.quoteswidget;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvelin.quoteswidget.classes.AppManager;

public class BillingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        // The support action bar is null when the theme provides none, so the up arrow and title
        // are set only if it exists.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Quote Widget - Free Trial");
        }

        Button subscribeButton = findViewById(R.id.subscribe_button);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.purchaseSubscription(AppManager.skuMonthlySub);
            }
        });

        TextView subscribeText = findViewById(R.id.subscribe_text);
        // If the price cannot be read, for example while skuMonthlySub is still null, the
        // exception is logged and the layout's own text stays.
        try {
            subscribeText.setText("7 Days Trial then " + AppManager.skuMonthlySub.getPrice() + " per month." +
                " \nYou can cancel the subscription at any time.");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        // Every menu item is reported as handled, but only the home (up) item finishes the
        // activity.
        return true;
    }
}
